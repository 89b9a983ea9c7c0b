/*
 * Stand-in for the Ad4Screen push SDK (a push service, not rebuilt): logs the intents it is handed
 * and the device information where the real one would send them.
 */
package com.ad4screen.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class A4S {
    private static A4S instance;

    public static A4S get(Context context) {
        if (instance == null) {
            instance = new A4S();
        }
        return instance;
    }

    public void setIntent(Intent intent) {
        Log.debug("A4S|intent " + intent);
    }

    public void updateDeviceInfo(Bundle info) {
        for (String key : info.keySet()) {
            Log.info("A4S|device info " + key + "=" + info.get(key));
        }
    }
}
