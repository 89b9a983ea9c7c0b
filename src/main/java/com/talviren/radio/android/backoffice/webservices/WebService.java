/*
 * Base class for the app's HTTP services built on Volley. Subclasses supply a tag, a POST URL and
 * optional extra headers, then call one of three senders: makeRawRequest for a plain GET,
 * makeGetRequest for a GET with a built query string and a 5000 ms single-retry policy, or
 * makeRequest for a form POST with JSON Accept headers. Every request is tagged and added to the
 * singleton queue in RequestControler, so cancel() drops this class's requests and finish() stops
 * the queue for all services. When a caller gives no error listener, failures go to the shared
 * logging errorListener.
 */
package com.talviren.radio.android.backoffice.webservices;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talviren.radio.lemouv.android.utilities.DebugUtilities;

import java.util.HashMap;
import java.util.Map;

public abstract class WebService {
    private static final String TAG = "WebService";

    protected Context context;

    /**
     * Initial timeout in milliseconds for the retry policy of makeGetRequest and makeRequest;
     * makeRawRequest does not use it.
     */
    private static int TIMEOUT = 5000;

    // Si true, permet d'activer les logs sur les web services
    private boolean doLog = false;

    /**
     * POST target for makeRequest; the GET senders take their URL as an argument instead.
     */
    protected abstract String getWebServiceUrl();

    protected abstract String getTag();

    /**
     * Headers merged into makeRequest's defaults; null means none, and an entry with a default's
     * name replaces it.
     */
    protected abstract HashMap<String, String> getAdditionnalHeader();

    /* CallBacks */
    protected Response.ErrorListener errorListener = new Response.ErrorListener() {

        // Default failure handler: logs the network response when there is one and the message
        // when not null, then always the error's toString, all under the subclass's tag.
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error == null) {
                Log.e(getTag(), "An unknown error has been raised");
            } else {
                if (error.networkResponse != null) {
                    Log.e(getTag(), "ERREUR : " + error.networkResponse.toString());
                }
                if (error.getMessage() != null) {
                    Log.e(getTag(), error.getMessage());
                }
                Log.e(getTag(), "ERRREUR:" + error.toString());
            }
        }
    };

    /**
     * Stops the queue shared by every service, not just this one, since RequestControler holds a
     * single instance.
     */
    public void finish() {
        RequestControler.getInstance(context).stopRequestQueue();
    }

    /**
     * Cancels pending requests of every instance of this subclass, because the tag is per class,
     * not per instance.
     */
    public void cancel() {
        RequestControler.getInstance(context).cancelRequest(getTag());
    }

    /**
     * Plain GET with Volley's default retry policy; a null customErrorListener falls back to the
     * logging errorListener.
     */
    protected void makeRawRequest(String url, final Response.Listener<String> responseListener,
                                  final Response.ErrorListener customErrorListener) {
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                responseListener,
                customErrorListener == null ? errorListener : customErrorListener);
        request.setTag(getTag());
        RequestControler.getInstance(context).makeRequest(request);
    }

    protected void makeGetRequest(String url, Map<String, String> requestParams,
                                  final Response.Listener<String> responseListener,
                                  final Response.ErrorListener customErrorListener) {
        // Builds the query by plain concatenation with no URL encoding, so keys and values must
        // already be encoded, and requestParams must not be null. For {a=1, c=3} in that iteration
        // order the url gets ?a=1&c=3; an empty map leaves a bare ?.
        String query = "?";
        boolean isFirstItem = true;
        for (Map.Entry<String, String> item : requestParams.entrySet()) {
            // isFirstItem turns false only once a pair has been written, so & comes only between
            // written pairs.
            if (item != null && item.getValue() != null) {
                if (!isFirstItem) {
                    query += "&";
                }
                query += item.getKey() + "=" + item.getValue();
                isFirstItem = false;
            } else {
                // A parameter with a null value is logged and left out of the query; the call
                // still goes ahead.
                Log.e(getTag(), "Error, parameter " + item.getKey() + " can not be null");
            }
        }
        url = url + query;
        if (doLog) {
            DebugUtilities.debug(TAG, ">>> " + url);
        }
        // Only forwards the response, so responseListener must be non-null.
        Response.Listener<String> loggerResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                responseListener.onResponse(string);
            }
        };
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                loggerResponseListener,
                customErrorListener == null ? errorListener : customErrorListener);
        request.setTag(getTag());
        // Unlike makeRawRequest, a failed attempt here is retried once before the error listener
        // is called.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestControler.getInstance(context).makeRequest(request);
    }

    protected void makeRequest(final Map<String, String> requestParams,
                               final Response.Listener<String> responseListener,
                               final Response.ErrorListener customErrorListener,
                               final boolean forceUTF8) {
        // Wraps responseListener so that, when doLog is true, the body is logged before it is
        // forwarded.
        Response.Listener<String> loggerResponseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null && doLog) {
                    // Long bodies are logged in 2000-character pieces; a 4500-character response
                    // gives 0–2000, 2000–4000 and then 4000–4500, the last piece taken once (i +
                    // 1) * 2000 exceeds the length.
                    int maxLength = 2000;
                    if (response.length() > maxLength) {
                        boolean end = false;
                        int i = 0;
                        while (!end) {
                            if ((i + 1) * maxLength > response.length()) {
                                DebugUtilities.debug(TAG, response.substring(i * maxLength));
                                end = true;
                            } else {
                                DebugUtilities.debug(TAG, response.substring(i * maxLength, (i + 1) * maxLength));
                                i++;
                            }
                        }
                    } else {
                        DebugUtilities.debug(TAG, response);
                    }
                }
                responseListener.onResponse(response);
            }
        };

        // Always logs the failure with the POST URL, then forwards it to customErrorListener if
        // given, else to the default errorListener.
        Response.ErrorListener loggerErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    Log.e("REQUEST POST", "<<<< RESPONSE.ERROR WS " + getWebServiceUrl() + "\n**** ERROR ****\n" + error.toString());
                } else {
                    Log.e("REQUEST POST", "<<<< RESPONSE.ERROR WS " + getWebServiceUrl() + "\n**** ERROR ****\n" + "Error is null !");
                }
                if (customErrorListener != null) {
                    customErrorListener.onErrorResponse(error);
                } else if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };
        StringRequest request = new StringRequest(
                Request.Method.POST,
                getWebServiceUrl(),
                loggerResponseListener,
                loggerErrorListener
        ) {
            @Override
            protected Map<String, String> getParams() {
                if (doLog && requestParams != null) {
                    DebugUtilities.debug(TAG, getWebServiceUrl() + "\n**** BODY ****\n");
                    for (Map.Entry<String, String> p : requestParams.entrySet()) {
                        DebugUtilities.debug(TAG, p.getKey() + ":" + p.getValue());
                    }
                }
                return requestParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on every call; the defaults go in first so that
                // getAdditionnalHeader entries with the same name replace them.
                HashMap<String, String> params = new HashMap<String, String>();
                // forceUTF8 only selects which Accept value is sent.
                if (forceUTF8) {
                    params.put("Accept", "Application/json; charset=utf-8");
                } else {
                    params.put("Accept", "Application/json;");
                }
                params.put("x-device-type", "android");
                HashMap<String, String> additionnalParameters = getAdditionnalHeader();
                if (additionnalParameters != null) {
                    for (Map.Entry<String, String> item : additionnalParameters.entrySet()) {
                        params.put(item.getKey(), item.getValue());
                    }
                }
                if (doLog && params != null) {
                    DebugUtilities.debug(TAG, ">>>> CALL WS " + getWebServiceUrl() + "\n**** HEADER ****\n");
                    for (Map.Entry<String, String> p : params.entrySet()) {
                        DebugUtilities.debug(TAG, p.getKey() + ":" + p.getValue());
                    }
                }
                return params;
            }
        };
        request.setTag(getTag());
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestControler.getInstance(context).makeRequest(request);
    }

    /**
     * Convenience overload: failures are logged and then go to the default logging errorListener.
     */
    protected void makeRequest(final Map<String, String> requestParams,
                               final Response.Listener<String> responseListener,
                               final boolean forceUTF8) {
        makeRequest(requestParams, responseListener, null, forceUTF8);
    }
}
