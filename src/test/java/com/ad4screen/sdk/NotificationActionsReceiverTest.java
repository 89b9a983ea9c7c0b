/*
 * Drives the notification click receiver under Robolectric. It posts a notification under the hash
 * of the payload's "a4sid", sends the click intent with that payload, and then checks which
 * activity started, what was logged and which notifications remain. The second test covers a
 * payload marked non-destructive and one with no id.
 */
package com.ad4screen.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.talviren.radio.lemouv.android.AppTestCase;
import com.talviren.radio.lemouv.android.ui.SplashScreenActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationActionsReceiverTest extends AppTestCase {

    /**
     * The click action with the payload bundle under the GCM_PAYLOAD extra, as the receiver reads
     * it.
     */
    private Intent click(Bundle payload) {
        return new Intent("com.ad4screen.sdk.notification.action.CLICK").putExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD", payload);
    }

    @Test
    public void aClickOpensTheAppTracksItAndRemovesTheNotification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Bundle payload = new Bundle();
        payload.putString("a4sid", "push-42");
        // Posted under the id's hashCode, the same number the receiver is expected to cancel.
        manager.notify("push-42".hashCode(), new Notification());

        Intent click = click(payload);
        // Checks that the manifest registers this receiver for the click action, besides calling
        // it directly below.
        assertEquals(NotificationActionsReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(click, 0).get(0).activityInfo.name);
        new NotificationActionsReceiver().onReceive(app, click);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
        // The payload must reach the splash screen unchanged, under the same extra key.
        assertEquals("push-42", opened.getBundleExtra("com.ad4screen.sdk.extra.GCM_PAYLOAD").getString("a4sid"));
        assertTrue(logged("A4S", "CLICK push-42"));
        // Zero notifications left means the clicked one was cancelled.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aKeptNotificationStaysAndAPayloadWithoutIdIsIgnored() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Bundle payload = new Bundle();
        payload.putString("a4sid", "push-7");
        // With "a4sdestructive" false, the notification must stay after the click, so one remains.
        payload.putBoolean("a4sdestructive", false);
        manager.notify("push-7".hashCode(), new Notification());
        new NotificationActionsReceiver().onReceive(app, click(payload));
        assertEquals(1, shadowOf(manager).size());

        // Clears the activity started by the first click, so the null check below sees only what
        // the empty payload does.
        shadowOf(app).clearNextStartedActivities();
        // A payload without "a4sid" must start no activity.
        new NotificationActionsReceiver().onReceive(app, click(new Bundle()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
