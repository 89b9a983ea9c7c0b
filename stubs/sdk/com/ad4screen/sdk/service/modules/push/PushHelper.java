/* Stand-in for the Ad4Screen push SDK's helpers. */
package com.ad4screen.sdk.service.modules.push;

import android.content.Context;
import android.content.Intent;

import com.ad4screen.sdk.content.model.RichPush;
import com.ad4screen.sdk.service.modules.push.model.PushNotification;

import java.net.URISyntaxException;

public final class PushHelper {
    private PushHelper() {
    }

    /** This app provides no notification creator of its own. */
    public static NotificationClientCreator getClientCreator(Context context) {
        return null;
    }

    /** The app's own launch intent, started from outside an activity. */
    public static Intent getLaunchIntent(Context context) throws ClassNotFoundException, URISyntaxException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            throw new ClassNotFoundException("No launcher activity in " + context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The rich push named by the payload's "a4surl", or null. */
    public static RichPush getRichPush(Context context, PushNotification notification) {
        String url = notification.getPayload().getString("a4surl");
        return url == null ? null : new RichPush(url);
    }
}
