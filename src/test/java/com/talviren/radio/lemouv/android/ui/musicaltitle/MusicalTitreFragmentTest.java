/*
 * Drives the song detail screen reached from the home song list, checking its labels, share text,
 * YouTube preview and embedded player, and that playback comes back after the video but not after
 * an explicit stop. openASongWithAVideo serves both tests: it finds a list row whose song has a
 * YouTube link, clicks it, waits until the detail title is filled and returns the song to compare
 * against. startMain, waitFor, text, listOf and app are inherited from AppTestCase.
 */
package com.talviren.radio.lemouv.android.ui.musicaltitle;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.entities.Song;
import com.talviren.radio.lemouv.android.AppTestCase;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.home.SongAdapter;
import com.talviren.radio.lemouv.android.ui.youtube.YoutubeFullScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The song details, and the song's share. */
public class MusicalTitreFragmentTest extends AppTestCase {

    /**
     * Every detail label is compared with the fields of the clicked row's Song, so the screen must
     * show them unchanged apart from the "Album : " and "Label : " prefixes.
     */
    @Test
    public void aTappedSongShowsItsDetailsAndVideo() {
        MainActivity main = startMain(null);
        Song song = openASongWithAVideo(main);
        View details = main.getWindow().getDecorView();
        assertEquals(song.titre, text(details, R.id.musicalTitle_songTitle));
        assertEquals(song.interpreteMorceau, text(details, R.id.musicalTitle_songArtist));
        assertEquals("Album : " + song.titreAlbum, text(details, R.id.musicalTitle_albumTitle));
        assertEquals("Label : " + song.label, text(details, R.id.musicalTitle_albumLabel));
        assertEquals(song.anneeEditionMusique, text(details, R.id.musicalTitle_albumYear));
        assertEquals(View.VISIBLE, details.findViewById(R.id.musicalTitle_youtubeLayout).getVisibility());

        details.findViewById(R.id.musicalTitle_share).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, so the text is read from the
        // inner one.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("J'écoute " + song.interpreteMorceau + " sur TalviRen Mouv", share.getStringExtra(Intent.EXTRA_TEXT));

        details.findViewById(R.id.musicalTitle_youtubePreview).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        String videoId = song.lienYoutube.substring(song.lienYoutube.indexOf("v=") + 2);
        assertEquals(videoId, video.getStringExtra("videoId"));
        // The same intent starts a real YoutubeFullScreenActivity, whose content view must hold
        // the WebView as its first child.
        YoutubeFullScreenActivity player = Robolectric.buildActivity(YoutubeFullScreenActivity.class, video).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/" + videoId + "?autoplay=1", shadowOf(view).getLastLoadedUrl());
    }

    private Song openASongWithAVideo(MainActivity main) {
        ListView list = listOf(main.getWindow().getDecorView(), SongAdapter.class);
        SongAdapter adapter = (SongAdapter) list.getAdapter();
        // Waiting for more than five rows leaves rows on both sides of the ad for the search
        // below.
        waitFor(() -> adapter.getCount() > 5);
        // Row 3 is the ad; the rows after it show the song before their number.
        int position = 1;
        // Skips the ad row and songs without a link; past the ad, row n shows item n - 1, so row 5
        // reads item 4 while row 2 reads item 2.
        while (position == 3 || adapter.getItem(position > 3 ? position - 1 : position).lienYoutube == null) {
            position++;
        }
        Song song = adapter.getItem(position > 3 ? position - 1 : position);
        list.performItemClick(adapter.getView(position, null, list), position, 0);

        // Checks both that the detail view exists and that its title is filled, so the caller
        // reads labels that are already set.
        waitFor(() -> main.findViewById(R.id.musicalTitle_songTitle) != null
                && text(main.getWindow().getDecorView(), R.id.musicalTitle_songTitle).length() > 0);
        return song;
    }

    /**
     * The stream address is stored before the activity starts. The first pause-to-resume round
     * trip stands for returning from the video and must restart playback; the second, after
     * askStop, must not.
     */
    @Test
    public void playbackResumesOnceAfterTheVideo() {
        Preferences.setPrefValue(app, "mouvstd", "http://streams.talviren.radio/mouv-std.mp3");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AudioControler.getInstance(app).askPlay();
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
        openASongWithAVideo(controller.get());
        controller.get().findViewById(R.id.musicalTitle_youtubePreview).performClick();
        controller.pause().stop().restart().resume();
        waitFor(() -> AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY);

        AudioControler.getInstance(app).askStop();
        // AudioService log lines serve as a count of stream starts: the second round trip must add
        // none and leave the state at STOP.
        int streams = ShadowLog.getLogsForTag("AudioService").size();
        controller.pause().stop().restart().resume();
        assertEquals(streams, ShadowLog.getLogsForTag("AudioService").size());
        assertEquals(AudioControler.PLAYER_STATE_STOP, AudioStateObserver.getInstance().getAudioState());
    }
}
