package com.talviren.radio.lemouv.android.ui.videos;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The request of one page of videos; VideoListItemAdapter cancels it when a newer one starts.
 */
public class VideoRequest extends JsonObjectRequest {

    public VideoRequest(int method, String url, JSONObject jsonRequest,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
