/*
 * Stand-in for the Widespace ad SDK (an ad service, not rebuilt): AdSpace is an empty view, and
 * the ad service always answers that there is no ad.
 */
package com.widespace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.widespace.interfaces.AdAnimationEventListener;
import com.widespace.interfaces.AdErrorEventListener;
import com.widespace.interfaces.AdEventListener;
import com.widespace.interfaces.AdMediaEventListener;

public class AdSpace extends FrameLayout {
    private String sid;
    private AdEventListener adEventListener;

    public AdSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSpace(Context context, String sid, boolean autoUpdate, boolean autoStart) {
        super(context);
        this.sid = sid;
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    public void setAdEventListener(AdEventListener listener) {
        adEventListener = listener;
    }

    public void setAdErrorEventListener(AdErrorEventListener listener) {
    }

    public void setAdAnimationEventListener(AdAnimationEventListener listener) {
    }

    public void setAdMediaEventListener(AdMediaEventListener listener) {
    }

    /** The service has no ad to give: the listener hears so on the main thread. */
    public void prefetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adEventListener != null) {
                    adEventListener.onNoAdRecieved(AdSpace.this);
                }
            }
        });
    }

    public void runAd() {
        prefetchAd();
    }
}
