/*
 * Checks the splash screen. On setup it logs its page tag and an analytics session start, and it
 * starts nothing yet. Later it starts MainActivity, finishes itself and leaves the database file
 * in place. With the ad variant forced and no ad to show, the hand-over happens as soon as the
 * main looper runs.
 */
package com.talviren.radio.lemouv.android.ui;

import android.content.Intent;

import com.talviren.radio.lemouv.android.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash opens the database, tags, starts the analytics session, then hands over. */
public class LaunchTest extends AppTestCase {

    @Test
    public void splashOpensMainActivityAfterTheWait() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(logged("ATTag", "p=Splashscreen"));
        assertTrue(logged("FlurryAgent", "session start"));
        // Nothing is started right after setup, because the hand-over waits.
        assertNull(shadowOf(app).peekNextStartedActivity());

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(app.getDatabasePath("lemouv.db").exists());
    }

    @Test
    public void adSplashWithoutAnAdJumpsAtOnce() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class);
        // Set between build and setup so it is already in place when the activity is created.
        controller.get().forceShowAdOnLollipop = true;
        controller.setup();
        // Idling the looper is enough here, with no timed wait: without an ad the hand-over is
        // posted at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
