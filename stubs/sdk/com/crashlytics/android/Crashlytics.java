/* Stand-in for Crashlytics (a crash-report service, not rebuilt): it only says it started. */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void start(Context context) {
        Log.i("Crashlytics", "crash reports for " + context.getPackageName());
    }
}
