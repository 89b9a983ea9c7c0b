/*
 * Checks the settings screen. The autolaunch switch must store its value, send an audience hit and
 * make the next start play on its own. The notifications switch must add and remove "nopush" in
 * the Parse installation's channels and report enable_notifs in the A4S device info. open()
 * switches to settings through the drawer and idles the main looper so the settings views exist
 * before the lookup.
 */
package com.talviren.radio.lemouv.android.ui.reglages;

import android.widget.Switch;

import com.parse.ParseInstallation;
import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.lemouv.android.AppTestCase;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReglagesFragmentTest extends AppTestCase {

    private Switch open(MainActivity main, int id) {
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationReglages));
        android.os.Looper.getMainLooper();
        // Runs the tasks queued by the drawer click before the switch is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.findViewById(id);
    }

    @Test
    public void autolaunchIsStoredAndTheNextStartPlays() {
        MainActivity main = startMain(null);
        waitFor(() -> Preferences.getSelectedStream(app) != null);
        Switch autoLaunch = open(main, R.id.reglage_autoLaunchSwitch);
        assertFalse(autoLaunch.isChecked());
        autoLaunch.performClick();
        assertTrue(Preferences.getBoolPreference(app, "autolaunch", false));
        assertTrue(logged("ATTag", "p=Reglages%3A%3AEcoute_Demarrage%3A%3Aoui%3A%3Aoui"));

        // A second MainActivity, started with autolaunch stored, must reach PLAY with no click.
        startMain(null);
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
    }

    @Test
    public void notificationsSwitchSetsTheParseChannelAndTheDeviceInfo() {
        MainActivity main = startMain(null);
        Switch notifications = open(main, R.id.reglage_notificationsSwitch);
        // Notifications start on, so the first click turns them off and adds "nopush".
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").contains("nopush"));
        assertTrue(logged("A4S", "enable_notifs=N"));

        notifications.performClick();
        assertFalse(ParseInstallation.getCurrentInstallation().getList("channels").contains("nopush"));
        assertTrue(logged("A4S", "enable_notifs=Y"));
        // A Parse object gets its objectId once it is saved, so this waits for the save.
        waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
    }
}
