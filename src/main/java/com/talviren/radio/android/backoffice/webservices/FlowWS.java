/*
 * Fetches the raw text at the WS_flow resource URL with one GET through the shared request queue.
 * The response or error is passed straight to the caller's listeners.
 */
package com.talviren.radio.android.backoffice.webservices;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talviren.radio.lemouv.android.R;

import java.util.HashMap;

public class FlowWS extends WebService {

    public FlowWS(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected String getWebServiceUrl() {
        return null;
    }

    @Override
    protected String getTag() {
        return "FlowWS";
    }

    @Override
    protected HashMap<String, String> getAdditionnalHeader() {
        return null;
    }

    /**
     * Context must be non-null here, as it is read at once. No time-based query string is added,
     * so repeated calls request exactly the same URL as the resource string.
     */
    public void getFlow(final Response.Listener<String> responseListener,
                        final Response.ErrorListener errorListener) {
        String url = context.getResources().getString(R.string.WS_flow);

        final Response.Listener<String> localResponseListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                responseListener.onResponse(response);
            }
        };
        // Non-null wrapper, so the base logging listener is bypassed; errorListener must be
        // non-null.
        final Response.ErrorListener localErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                errorListener.onErrorResponse(error);
            }
        };
        makeRawRequest(url, localResponseListener, localErrorListener);
    }

}
