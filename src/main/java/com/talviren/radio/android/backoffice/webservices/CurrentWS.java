/*
 * Fetches the current emission or the current extra emission as raw text. Both public methods read
 * their URL from a string resource and append the current time in milliseconds as a query string,
 * so each URL differs. They then hand it to getEmission, which sends one GET through the shared
 * request queue and forwards the outcome to the caller's listeners.
 */
package com.talviren.radio.android.backoffice.webservices;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talviren.radio.lemouv.android.R;

import java.util.Date;
import java.util.HashMap;

public class CurrentWS extends WebService {

    public CurrentWS(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected String getWebServiceUrl() {
        return null;
    }

    @Override
    protected String getTag() {
        // Tag set on each request; cancel() drops every pending request from any CurrentWS
        // instance, since all share this string.
        return "CurrentWS";
    }

    @Override
    protected HashMap<String, String> getAdditionnalHeader() {
        return null;
    }

    /**
     * Reads context before getEmission's null check, so context must be set when this is called.
     */
    public void getCurrentXtraEmission(final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
        String url = context.getResources().getString(R.string.WS_currentXtraEmission);
        // Anti Cache
        url += "?" + new Date().getTime();
        getEmission(url, responseListener, errorListener);
    }

    public void getCurrentEmission(final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) {
        String url = context.getResources().getString(R.string.WS_currentEmission);
        // Anti Cache
        url += "?" + new Date().getTime();
        getEmission(url, responseListener, errorListener);
    }

    /**
     * Package-private; sends a GET for the full url given. When context is null nothing is sent
     * and neither listener fires.
     */
    void getEmission(String url, final Response.Listener<String> responseListener,
                     final Response.ErrorListener errorListener) {
        if (context != null) {

            final Response.Listener<String> localResponseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    responseListener.onResponse(response);
                }
            };

            // This non-null wrapper bypasses the base class's default logging listener, so both
            // listeners passed in must be non-null.
            final Response.ErrorListener localErrorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            };

            makeRawRequest(url, localResponseListener, localErrorListener);
        }
    }

}
