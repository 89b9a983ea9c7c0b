/*
 * Exercises the player screen reached from the drawer: the Direct and Xtra streams, play and stop
 * buttons that follow AudioStateObserver's state, the foreground notification title, the on-air
 * show and song checked against stubs/data files, polling after a brief leave, the quality switch,
 * sharing and a stream that can't be reached. openPlayer starts MainActivity, waits for a selected
 * stream, opens a drawer entry and waits for playback. It also sets the controller and main
 * fields; every test sets these before use, through openPlayer or startMain.
 */
package com.talviren.radio.lemouv.android.ui.player;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.webservices.CurrentWS;
import com.talviren.radio.lemouv.android.AppTestCase;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.ui.MainActivity;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerFragmentTest extends AppTestCase {

    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Returns the window's decor view, so later lookups by id find whatever fragment the drawer
     * entry put on screen.
     */
    private View openPlayer(int entry) {
        controller = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitFor(() -> Preferences.getSelectedStream(app) != null);
        main.onDrawerMenuItemClick(main.findViewById(entry));
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
        return main.getWindow().getDecorView();
    }

    private String notificationTitle() {
        // audioService comes from AppTestCase; String.valueOf turns a missing title into "null",
        // so a comparison fails instead of throwing.
        Notification notification = shadowOf(audioService).getLastForegroundNotification();
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void directPlaysAndTheButtonsFollowTheState() {
        View player = openPlayer(R.id.navigationDirect);
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controlerStopButton).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_controlerPlayButton).getVisibility());
        assertEquals(main.getString(R.string.le_mouv_a_lecoute), notificationTitle());

        // The state and buttons are checked right after the click without waitFor, so stopping
        // must take effect synchronously.
        player.findViewById(R.id.player_controlerStopButton).performClick();
        assertEquals(AudioControler.PLAYER_STATE_STOP, AudioStateObserver.getInstance().getAudioState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controlerPlayButton).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_controlerStopButton).getVisibility());
    }

    @Test
    public void xtraPlaysTheOtherStreamAndTheButtonSwitchesBack() {
        View player = openPlayer(R.id.navigationXtra);
        assertEquals(main.getString(R.string.le_mouv_xtra_a_lecoute), notificationTitle());
        // On Xtra, the show title is the Xtra name, the Xtra photo shows and the alternative
        // button offers the main stream.
        assertEquals(main.getString(R.string.le_mouv_xtra), text(player, R.id.player_emissionTitle));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_xtraPhoto).getVisibility());
        assertEquals(main.getString(R.string.ecouter_le_mouv), text(player, R.id.player_alternativeButton));

        player.findViewById(R.id.player_alternativeButton).performClick();
        // The preference is checked at once, while the new notification title is awaited.
        assertEquals("mouv", Preferences.getStringPreference(app, "selectedstream", null));
        waitFor(() -> main.getString(R.string.le_mouv_a_lecoute).equals(notificationTitle()));
        assertEquals(main.getString(R.string.ecouter_le_mouv_xtra), text(player, R.id.player_alternativeButton));
    }

    /** The Xtra stream from the drawer while the player is shown, then back to Direct. */
    @Test
    public void drawerStreamsRedrawTheShownPlayer() {
        View player = openPlayer(R.id.navigationDirect);
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationXtra));
        // Read right after the drawer click without waiting, so the shown player must be redrawn
        // for Xtra synchronously.
        assertEquals(main.getString(R.string.le_mouv_xtra), text(player, R.id.player_emissionTitle));
        assertEquals(main.getString(R.string.ecouter_le_mouv), text(player, R.id.player_alternativeButton));

        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationDirect));
        // Back on Direct, the button must switch at once; the show title only has to stop being
        // the Xtra name at some point.
        assertEquals(main.getString(R.string.ecouter_le_mouv_xtra), text(player, R.id.player_alternativeButton));
        waitFor(() -> !text(player, R.id.player_emissionTitle).equals(main.getString(R.string.le_mouv_xtra)));
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_controlerSpeakerPhoto).getVisibility());
    }

    @Test
    public void showsTheShowAndSongOnAir() throws Exception {
        View player = openPlayer(R.id.navigationDirect);
        waitFor(() -> text(player, R.id.player_emissionStartHour).length() > 0);
        // LocalTime.toString gives text such as "14:05:12.300". For rows written as zero-padded
        // HH:mm, it is compared with each row's start (inclusive) and end (exclusive): "14:00" <=
        // it < "15:00" picks that row, and an end of "24:00" lies above every time of day. If no
        // row covers the current time, nothing in the loop is checked.
        String now = LocalTime.now().toString();
        for (String line : Files.readAllLines(Paths.get("stubs/data/schedule.tsv"))) {
            // Columns: stream, start, end, show title, speaker.
            String[] show = line.split("\t");
            if (show[0].equals("mouv") && show[1].compareTo(now) <= 0 && show[2].compareTo(now) > 0) {
                assertEquals(show[3], text(player, R.id.player_emissionTitle));
                assertEquals(show[4], text(player, R.id.player_emissionSpeakerName));
                assertEquals(show[1], text(player, R.id.player_emissionStartHour));
                // The screen shows a midnight end as "00:00".
                assertEquals(show[2].replace("24:00", "00:00"), text(player, R.id.player_emissionEndHour));
                // The bar's maximum is the show length in milliseconds, counted from the hours
                // alone: 22:00 to 24:00 gives 2 × 3600000 = 7200000, and minutes are ignored.
                int hours = Integer.parseInt(show[2].substring(0, 2)) - Integer.parseInt(show[1].substring(0, 2));
                assertEquals(hours * 3600000, ((ProgressBar) player.findViewById(R.id.player_emissionProgress)).getMax());
            }
        }
        String song = text(player, R.id.player_songTitle);
        // The match needs a newline before the title and a tab after it, so the title must be the
        // first column of a line other than the file's first; the assertion message is the title.
        assertTrue(song, new String(Files.readAllBytes(Paths.get("stubs/data/songs.tsv")), "UTF-8").contains("\n" + song + "\t"));
    }

    @Test
    public void theShowIsPolledAgainAfterLeavingBriefly() {
        openPlayer(R.id.navigationDirect);
        PlayerFragment player = (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // uiLooper is run by hand while the activity is stopped, as an already posted poll would
        // be; after resuming, it must be queued on uiHandler again.
        controller.pause().stop();
        player.uiLooper.run();
        controller.restart().resume();
        assertTrue(player.uiHandler.hasCallbacks(player.uiLooper));
    }

    @Test
    public void aFinishedServiceLeavesTheQueueToTheNextRequests() {
        main = startMain(null);
        waitFor(() -> Preferences.getSelectedStream(app) != null);
        // A CurrentWS made and finished outside the screen must not keep the player's own request
        // from filling the start hour.
        new CurrentWS(app).finish();
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationDirect));
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.player_emissionStartHour).length() > 0);
    }

    @Test
    public void qualityButtonReplaysTheHdAddress() {
        View player = openPlayer(R.id.navigationDirect);
        player.findViewById(R.id.quality_button).performClick();
        assertEquals("high", Preferences.getStringPreference(app, "quality", null));
        // The page is URL-encoded in the logged hit, with "::" becoming %3A%3A.
        assertTrue(logged("ATTag", "p=Reglages%3A%3AEcoute_Qualite%3A%3Ahaute%3A%3Ahaute"));
        // Switching quality restarts streaming from the HD address, seen in the AudioService log,
        // and playback must reach PLAY again.
        waitFor(() -> logged("AudioService", "Streaming http://streams.talviren.radio/mouv-hd.mp3"));
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
    }

    @Test
    public void shareOffersTheLiveText() {
        View player = openPlayer(R.id.navigationDirect);
        player.findViewById(R.id.player_shareButtonMouv).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The started intent is a chooser; the text lives in the share intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.jecoute_le_direct), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aStreamThatCannotBeReachedShowsPlayAgain() {
        main = startMain(null);
        waitFor(() -> Preferences.getSelectedStream(app) != null);
        // Set after a stream is selected and before Direct is opened, so the drawer click streams
        // from an address that can't be read; the state must become ERROR and the play button must
        // show again.
        Preferences.setPrefValue(app, "mouvstd", "http://streams.talviren.radio/gone.mp3");
        main.onDrawerMenuItemClick(main.findViewById(R.id.navigationDirect));
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_ERROR);
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_controlerPlayButton).getVisibility());
    }
}
