/*
 * Requests one page of a YouTube channel's search results, newest first, through the YouTube Data
 * API and wraps the JSON reply. fetch builds the URL and queues a Volley GET on one shared static
 * queue, and returns the request so callers can cancel it. The listener receives either a parsed
 * VideoList or a VolleyError, with the other argument null. A page keeps its raw JSON so that
 * fetchNext can read the next-page token and request the following page the same way.
 */
package com.talviren.radio.lemouv.android.ui.videos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.talviren.radio.android.application.CustomApplication;
import com.talviren.radio.lemouv.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoList {

    public interface Listener {

        void onComplete(final VideoList videoList, final VolleyError error);

    }

    /**
     * Created when the class is first loaded, so CustomApplication must already have its instance
     * by then.
     */
    private static RequestQueue sRequestQueue = Volley.newRequestQueue(CustomApplication.getInstance().getApplicationContext());

    public static VideoRequest fetch(final Listener listener) {
        return fetch(listener, null);
    }

    public static int getPageSize() {
        return 50;
    }

    /* package */ @SuppressLint("DefaultLocale") static VideoRequest fetch(final Listener listener, final String pageToken) {

        // With a null token the first page is requested, and fetchNext passes the previous page's
        // token to get the next one.
        Context context = CustomApplication.getInstance().getApplicationContext();
        String apiKey = context.getString(R.string.google_api_key);
        String channelId = context.getString(R.string.youtube_channel_id);

        // The key and channel id come from string resources and are URL-encoded, and maxResults
        // comes from getPageSize, so each page holds at most 50 results.
        String url =
                String.format("https://www.googleapis.com/youtube/v3/search?key=%s&channelId=%s&part=snippet,id&order=date&maxResults=%d",
                        Uri.encode(apiKey),
                        Uri.encode(channelId),
                        VideoList.getPageSize());

        if (pageToken != null) {
            url = url + "&pageToken=" + Uri.encode(pageToken);
        }

        VideoRequest request = new VideoRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        listener.onComplete(new VideoList(json), null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onComplete(null, error);
                    }
                });

        // Volley delivers the response or the error on the main thread, and the returned request
        // lets the adapter cancel it.
        sRequestQueue.add(request);
        return request;
    }

    private JSONObject mJson;
    private List<VideoListItem> mItems;

    /* package */ VideoList(final JSONObject json) {
        mJson = json;
        mItems = new ArrayList<VideoListItem>();
        JSONArray itemJsons = mJson.optJSONArray("items");
        for (int i = 0; i < itemJsons.length(); i++) {
            // An element that is not a JSON object is skipped, so an array of three with one bad
            // entry gives two items.
            try {
                JSONObject itemJson = itemJsons.getJSONObject(i);
                VideoListItem item = new VideoListItem(itemJson);
                mItems.add(item);

            } catch (JSONException e) {
            }
        }
    }

    public List<VideoListItem> getItems() {
        return mItems;
    }

    public String getNextPageToken() {
        return mJson.optString("nextPageToken");
    }

    /**
     * Only a non-empty token counts as more results, so the last page, which has no token, ends
     * paging.
     */
    public boolean hasMoreResults() {
        // optString returns "" when the token is missing
        String nextPageToken = getNextPageToken();
        return nextPageToken != null && nextPageToken.length() > 0;
    }

    public VideoRequest fetchNext(final Listener listener) {
        return fetch(listener, getNextPageToken());
    }

}
