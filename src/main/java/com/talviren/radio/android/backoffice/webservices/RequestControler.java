/*
 * Holds one process-wide Volley request queue, created lazily on first use. Every web service adds
 * its requests here and uses it to stop the queue or cancel requests by tag.
 */
package com.talviren.radio.android.backoffice.webservices;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class RequestControler {
    private static RequestControler _instance;
    private RequestQueue requestQueue;
    private Context context;

    public static RequestControler getInstance(Context context){
        // The first caller's context is kept; contexts passed on later calls are ignored.
        if(_instance == null){
            _instance = new RequestControler(context);
        }
        return _instance;
    }

    private RequestControler(Context context){
        this.context = context;
    }

    public RequestQueue getRequestQueue(){
        // Built on the first request, and again on the first one after a stop; stop and cancel do
        // nothing before then, as they never create a queue.
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(context);
            requestQueue.start();
        }
        return requestQueue;
    }

    public void makeRequest(StringRequest request){
        getRequestQueue().add(request);
    }

    public void stopRequestQueue(){
        if(requestQueue != null){
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Cancels every queued or in-flight request whose tag equals this one; each service uses its
     * own class name string.
     */
    public void cancelRequest(String tag){
        if(requestQueue != null){
            requestQueue.cancelAll(tag);
        }
    }

    public void makeRequest(ImageRequest request) {
        getRequestQueue().add(request);
    }
}
