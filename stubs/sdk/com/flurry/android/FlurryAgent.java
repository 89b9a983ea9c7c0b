/*
 * Stand-in for Flurry analytics (the served 12.13.0 lacks onStartSession(Context, String) and
 * setLogEnabled): a session is logged where the real agent would send it.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + apiKey + " " + context.getPackageName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end " + context.getPackageName());
    }
}
