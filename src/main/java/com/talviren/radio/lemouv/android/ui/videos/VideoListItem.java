/*
 * Reads the fields of one search-result JSON object on each call, with nothing cached. Each getter
 * walks the nested "id" or "snippet" objects and returns null when the containing object is
 * missing. When that object exists but lacks the field, optString gives an empty string instead.
 */
package com.talviren.radio.lemouv.android.ui.videos;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class VideoListItem {

    private JSONObject mJson;

    /* package */ VideoListItem(final JSONObject json) {
        mJson = json;
    }

    public String getVideoId() {
        String videoId = null;
        // A result with no "id" object yields null, and one whose id lacks "videoId" yields "".
        JSONObject idObject = mJson.optJSONObject("id");
        if (idObject != null) {
            videoId = idObject.optString("videoId");
        }
        return videoId;
    }

    public String getTitle() {
        String title = null;
        JSONObject snippetObject = mJson.optJSONObject("snippet");
        if (snippetObject != null) {
            title = snippetObject.optString("title");
        }
        return title;
    }

    public String getSnippet() {
        String snippet = null;
        JSONObject snippetObject = mJson.optJSONObject("snippet");
        if (snippetObject != null) {
            snippet = snippetObject.optString("description");
        }
        return snippet;
    }

    public URL getThumbnailURL() {
        URL thumbnailURL = null;
        JSONObject snippetObject = mJson.optJSONObject("snippet");
        if (snippetObject != null) {
            JSONObject thumbnailsObject = snippetObject.optJSONObject("thumbnails");
            if (thumbnailsObject != null) {
                // Variants are tried in this order, and the first URL that parses wins, so
                // "default" is preferred whenever it is valid.
                String[] variants = new String[] { "default", "high", "medium" };
                for (int i = 0; i < variants.length; i++) {
                    JSONObject variantObject = thumbnailsObject.optJSONObject(variants[i]);
                    if (variantObject != null) {
                        String urlString = variantObject.optString("url");
                        if (urlString != null) {
                            try {
                                // An empty or malformed string throws here, and the loop moves on.
                                // For example, a bad "default" URL falls through to "high".
                                thumbnailURL = new URL(urlString);
                                break;
                            } catch (MalformedURLException e) {
                                thumbnailURL = null;
                            }
                        }
                    }
                }
            }
        }
        // Null when the snippet, its thumbnails or every variant URL is missing or unparsable.
        return thumbnailURL;
    }
}
