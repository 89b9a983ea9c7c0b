/*
 * Adapts the video pages to a list, adding each new page as the user scrolls. load restarts from
 * the first page, and getView asks for the next page when the last row is shown. mRequest holds
 * the only request in flight, and starting a new one cancels it first. mVideoList is the last page
 * received: while it is null, the next successful response replaces every row instead of being
 * added to them.
 */
package com.talviren.radio.lemouv.android.ui.videos;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;
import com.talviren.radio.lemouv.android.R;

public class VideoListItemAdapter extends ArrayAdapter<VideoListItem> {

    public interface Listener {

        void onLoad();

    }

    boolean mHasMoreResults;
    /**
     * The request in flight, or null when none is running. getView checks it to avoid starting a
     * second request.
     */
    VideoRequest mRequest;
    /**
     * The newest page, which supplies the next-page token. Null means a first-page load is
     * pending.
     */
    VideoList mVideoList;

    public VideoListItemAdapter(Context context) {
        super(context, R.layout.listitem_video, R.id.title_text_view);
        mHasMoreResults = true;
    }

    public void load(final Listener listener) {
        // Existing rows stay visible until the first page arrives and clears them.
        mVideoList = null;
        fetchNext(listener);
    }

    private void fetchNext(final Listener listener) {

        // A cancelled Volley request delivers nothing, so a stale page can no longer be added
        // after a reload.
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }

        VideoList.Listener videoListListener = new VideoList.Listener() {
            public void onComplete(VideoList videoList, VolleyError error) {
                // Cleared first so that binding the last row can start the next page.
                mRequest = null;
                if (error != null) {
                    String errorText = error.getMessage();
                    // On an error the existing items stay, and the caller's onLoad is still called.
                    if (errorText != null && errorText.length() > 0) {
                        Log.e("VideoListItemAdapter", errorText);
                    }
                    if (listener != null) {
                        listener.onLoad();
                    }
                }
                else if (videoList == null) {
                    Log.e("VideoListItemAdapter", "Null video list");
                }
                else {
                    if (mVideoList == null) {
                        // The first page of a fresh load replaces the old rows instead of being
                        // added after them.
                        clear();
                    }
                    mVideoList = videoList;
                    addAll(videoList.getItems());
                    if (videoList.getItems().size() > 0) {
                        notifyDataSetChanged();
                    }
                    if (listener != null) {
                        listener.onLoad();
                    }
                }
            }
        };

        // When there is a page and it has no more results, no request is made.
        if (mVideoList == null) {
            mRequest = VideoList.fetch(videoListListener);
        }
        else  if (mVideoList.hasMoreResults()) {
            mRequest = mVideoList.fetchNext(videoListListener);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only rows inflated as VideoListItemLayout can show the title and thumbnail.
        if (view != null && view instanceof VideoListItemLayout) {
            VideoListItemLayout layout = (VideoListItemLayout)view;
            VideoListItem item = getItem(position);
            layout.configure(item);
        }

        int count = getCount();
        // Showing the last row requests the next page. Rebinding that row while a request is
        // running leaves that request alone.
        if (position == count - 1) {
            // For example, with 50 rows showing, binding row 49 while idle and holding a non-empty
            // token fetches the next 50 without a listener.
            if (mRequest == null && mVideoList != null && mVideoList.hasMoreResults()) {
                fetchNext(null);
            }
        }

        return view;
    }
}
