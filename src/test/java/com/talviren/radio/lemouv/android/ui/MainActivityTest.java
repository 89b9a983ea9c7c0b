/*
 * Exercises MainActivity through its drawer, options menu, back key, deep links and lifecycle.
 * Fragment changes are committed through the main looper, so the shown helper idles it before
 * reading the fragment in the content area. The click helper calls the drawer handler directly
 * with a menu item's view. Outside intents are read back with
 * shadowOf(app).getNextStartedActivity, which removes each intent as it is read.
 */
package com.talviren.radio.lemouv.android.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.content.pm.PackageInfo;

import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.lemouv.android.AppTestCase;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.ui.credits.CreditsFragment;
import com.talviren.radio.lemouv.android.ui.frequences.FrequencesFragment;
import com.talviren.radio.lemouv.android.ui.home.HomeFragment;
import com.talviren.radio.lemouv.android.ui.player.PlayerFragment;
import com.talviren.radio.lemouv.android.ui.reglages.ReglagesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    /**
     * Without the idle, a transaction just asked for may not be committed yet and the previous
     * fragment would be returned.
     */
    private Fragment shown(MainActivity main) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private void click(MainActivity main, int id) {
        main.onDrawerMenuItemClick(main.findViewById(id));
    }

    @Test
    public void flowStoresTheFourStreamAddresses() {
        // Waits on the wtrastd key only. The other three are read straight after, so they must be
        // stored no later than it.
        startMain(null);
        waitFor(() -> Preferences.getStringPreference(app, "wtrastd", null) != null);
        assertEquals("http://streams.talviren.radio/mouv-hd.mp3", Preferences.getStringPreference(app, "mouvhd", null));
        assertEquals("http://streams.talviren.radio/mouv-std.mp3", Preferences.getStringPreference(app, "mouvstd", null));
        assertEquals("http://streams.talviren.radio/Mouvxtra-hd.mp3", Preferences.getStringPreference(app, "xtrahd", null));
        assertEquals("http://streams.talviren.radio/Mouvxtra-std.mp3", Preferences.getStringPreference(app, "wtrastd", null));
    }

    @Test
    public void drawerOpensScreensAndBackReturnsToTheRoot() {
        MainActivity main = startMain(null);
        assertTrue(shown(main) instanceof HomeFragment);

        // Opening the drawer switches the toggle's description to the close-menu text and logs the
        // Menu page tag.
        android.view.View toggle = main.findViewById(R.id.actionBAr_toggle);
        toggle.performClick();
        assertEquals(main.getString(R.string.fermer_le_menu), toggle.getContentDescription());
        assertTrue(logged("ATTag", "p=Menu"));

        // Three screens opened one after another from the drawer stack on top of Home. The back
        // key undoes them in reverse.
        click(main, R.id.navigationFrequences);
        assertTrue(shown(main) instanceof FrequencesFragment);
        click(main, R.id.navigationCredits);
        assertTrue(shown(main) instanceof CreditsFragment);
        click(main, R.id.navigationReglages);
        assertTrue(shown(main) instanceof ReglagesFragment);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed and pops to the previous screen, Credits.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(shown(main) instanceof CreditsFragment);
        // Two more backs go from Credits to Frequences, then to Home.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shown(main) instanceof HomeFragment);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // Back on the root screen moves the task to the background instead of finishing, and Home
        // stays shown.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    /** The drawer's home entries show their page when another screen was open. */
    @Test
    public void drawerHomeEntryShowsItsPageFromAnotherScreen() {
        MainActivity main = startMain(null);
        // Opens Reglages first so the home entry has to replace another screen, not just flip a
        // page.
        click(main, R.id.navigationReglages);
        shown(main);
        click(main, R.id.navigationTwitter);
        assertTrue(shown(main) instanceof HomeFragment);
        // The Twitter entry shows Home on pager item 2, and the activity reports the same index.
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.home_viewPager)).getCurrentItem());
        assertEquals(2, main.getCurrentHomeView());
    }

    /** The drawer's Podcast and Reveil open the installed app, else its store page. */
    @Test
    public void podcastOpensTheStoreUnlessInstalled() {
        MainActivity main = startMain(null);
        // Without the podcast app installed, the entry opens its store page and logs an exit-page
        // click tag.
        click(main, R.id.navigationPodcast);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.talviren.radio.podcast.android"), store.getData());
        assertTrue(logged("ATTag", "clic=exitPage"));

        // Installs a package and registers a launcher activity for it, so the package manager can
        // resolve a launch intent.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.talviren.radio.android";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName);
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = installed.packageName;
        info.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        // Reveil now launches the installed package instead of its store page.
        click(main, R.id.navigationReveil);
        assertEquals(installed.packageName, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    /** The sister apps' screen. */
    @Test
    public void aSisterAppOpensItsStorePage() {
        MainActivity main = startMain(null);
        // Opens the sister apps' screen, then taps one entry, whose intent carries that app's
        // store page.
        click(main, R.id.navigationApplisRF);
        shown(main);
        main.findViewById(R.id.applis_franceinter).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.talviren.radio.inter.android"),
                shadowOf(app).getNextStartedActivity().getData());
    }

    /** The player shortcut of every home page follows the audio state and opens the player. */
    @Test
    public void playerShortcutFollowsTheStateAndOpensThePlayer() {
        MainActivity main = startMain(null);
        // A RoboMenu lets onCreatePanelMenu inflate the options menu without a real window panel.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(main);
        main.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        android.view.MenuItem shortcut = menu.findItem(R.id.action_player);
        assertEquals(R.drawable.ic_player_stopped, shadowOf(shortcut.getIcon()).getCreatedFromResId());

        AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_PLAY);
        // Cleared before the menu is rebuilt so the lookup finds the item with the new icon, not
        // the old one.
        menu.clear();
        main.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(R.drawable.ic_player_playing, shadowOf(menu.findItem(R.id.action_player).getIcon()).getCreatedFromResId());

        // Selecting the shortcut shows the player screen.
        main.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_player));
        assertTrue(shown(main) instanceof PlayerFragment);
    }

    @Test
    public void contactOpensTheMailChooser() {
        MainActivity main = startMain(null);
        click(main, R.id.navigationContact);
        // The mail intent arrives wrapped in a chooser, inside its EXTRA_INTENT.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // For a mailto address, the scheme-specific part is the recipient.
        assertEquals("lemouv@talviren.radio", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.mes_remarques_sur), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body carries the text 1.0 and the platform's release name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(android.os.Build.VERSION.RELEASE));
    }

    @Test
    public void deepLinksOpenTheirScreenOrStream() {
        // Both standard addresses are stored so either player deep link has a stream to play.
        Preferences.setPrefValue(app, "mouvstd", "http://streams.talviren.radio/mouv-std.mp3");
        Preferences.setPrefValue(app, "wtrastd", "http://streams.talviren.radio/Mouvxtra-std.mp3");
        // onair shows home page 0 and twitter shows page 2. Each link builds its own activity.
        MainActivity onair = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("talvirenmouv://onair")));
        assertEquals(0, onair.getCurrentHomeView());
        MainActivity twitter = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("talvirenmouv://twitter")));
        assertEquals(2, twitter.getCurrentHomeView());

        // playerextra opens the player, stores xtra as the selected stream and starts playing.
        // playerlive then switches the selection back to mouv.
        MainActivity extra = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("talvirenmouv://playerextra")));
        assertTrue(shown(extra) instanceof PlayerFragment);
        assertEquals("xtra", Preferences.getStringPreference(app, "selectedstream", null));
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);

        MainActivity live = startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("talvirenmouv://playerlive")));
        assertTrue(shown(live) instanceof PlayerFragment);
        assertEquals("mouv", Preferences.getStringPreference(app, "selectedstream", null));
    }

    @Test
    public void leavingStopsPlaybackAndReleasesTheController() {
        Preferences.setPrefValue(app, "mouvstd", "http://streams.talviren.radio/mouv-std.mp3");
        // The controller is kept to drive the activity's lifecycle by hand.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        AudioControler controler = AudioControler.getInstance(app);
        controler.askPlay();
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
        // Going through pause, stop and destroy must stop playback and release the controller, so
        // getInstance returns a new one.
        controller.pause().stop().destroy();
        assertEquals(AudioControler.PLAYER_STATE_STOP, AudioStateObserver.getInstance().getAudioState());
        assertNotSame(controler, AudioControler.getInstance(app));
    }
}
