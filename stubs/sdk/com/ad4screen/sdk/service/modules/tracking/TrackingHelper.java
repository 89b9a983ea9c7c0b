/* Stand-in for the Ad4Screen push SDK's tracking: logs each event where the real one would send it. */
package com.ad4screen.sdk.service.modules.tracking;

import android.content.Context;
import android.os.Bundle;

import com.ad4screen.sdk.Log;

public final class TrackingHelper {
    private TrackingHelper() {
    }

    public static void trackEvent(Context context, String id, TrackingEvent.Type type, Bundle extras) {
        Log.info("Tracking|" + type + " " + id);
    }

    public static void trackClick(Context context, String id) {
        trackEvent(context, id, TrackingEvent.Type.CLICK, null);
    }
}
