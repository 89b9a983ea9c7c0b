/*
 * Fetches the raw text at the WS_people resource URL, made distinct on each call by appending the
 * current time in milliseconds. It sends one GET on the shared request queue and hands the
 * response or error unchanged to the caller's listeners.
 */
package com.talviren.radio.android.backoffice.webservices;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talviren.radio.lemouv.android.R;

import java.util.Date;
import java.util.HashMap;

public class PeopleWS extends WebService {

    public PeopleWS(Context applicationContext) {
        this.context = applicationContext;
    }

    @Override
    protected String getWebServiceUrl() {
        return null;
    }

    @Override
    protected String getTag() {
        // Tag for cancel(), which drops every pending request from any PeopleWS instance, since
        // all share this string.
        return "PeopleWS";
    }

    @Override
    protected HashMap<String, String> getAdditionnalHeader() {
        return null;
    }


    public void getPeople(final Response.Listener<String> responseListener,
                          final Response.ErrorListener errorListener) {
        // A null context sends nothing and leaves both listeners uncalled.
        if (context != null) {

            String url = context.getResources().getString(R.string.WS_people);
            // Anti Cache
            url += "?" + new Date().getTime();

            final Response.Listener<String> localResponseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    responseListener.onResponse(response);
                }
            };
            final Response.ErrorListener localErrorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    errorListener.onErrorResponse(error);
                }
            };

            // Uses Volley's default retry policy; the base class's 5000 ms timeout is set only by
            // makeGetRequest and makeRequest.
            makeRawRequest(url, localResponseListener, localErrorListener);
        }
    }

}
