/*
 * Checks how the audio service and AudioControler react to connectivity broadcasts, audio-focus
 * changes, a missing stream address and a release after a stop. Every check reads the state from
 * the AudioStateObserver singleton, which AppTestCase clears before each test. Before each test
 * the standard mouv address is stored so a play request has a stream to open.
 */
package com.talviren.radio.lemouv.android.backoffice.services;

import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.lemouv.android.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class AudioServiceTest extends AppTestCase {

    /**
     * Fetched on every call rather than kept in a field.
     */
    private final AudioStateObserver observer() {
        return AudioStateObserver.getInstance();
    }

    @Before
    public void storeTheStream() {
        // With no quality or stream preference, this is the address the selected stream resolves
        // to.
        Preferences.setPrefValue(app, "mouvstd", "http://streams.talviren.radio/mouv-std.mp3");
    }

    @Test
    public void networkBackRetriesAfterAnErrorOnlyWhenConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The retry on network return only applies when playback had failed, so the state starts
        // at ERROR.
        observer().setAudioState(AudioControler.PLAYER_STATE_ERROR);
        // A null active network means offline. After the broadcast and with the main looper idle,
        // the state must still be ERROR.
        shadowOf(cm).setActiveNetworkInfo(null);
        new NetworkControler().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AudioControler.PLAYER_STATE_ERROR, observer().getAudioState());

        // A connected Wi-Fi network. The same broadcast now leads to playing again,
        // asynchronously.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        new NetworkControler().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> observer().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
    }

    @Test
    public void focusLossStopsAndRegainResumes() {
        AudioControler.getInstance(app).askPlay();
        waitFor(() -> observer().getAudioState() == AudioControler.PLAYER_STATE_PLAY);
        // Losing focus stops playback synchronously, so no wait is needed before the assert.
        audioService.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(AudioControler.PLAYER_STATE_STOP, observer().getAudioState());
        audioService.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        waitFor(() -> observer().getAudioState() == AudioControler.PLAYER_STATE_PLAY);

        // A deliberate stop abandons focus with the service itself as the listener. A later focus
        // gain must then leave playback stopped.
        audioService.stopMediaPlayer(false);
        assertSame(audioService, shadowOf(app.getSystemService(AudioManager.class)).getLastAbandonedAudioFocusListener());
        audioService.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(AudioControler.PLAYER_STATE_STOP, observer().getAudioState());
    }

    @Test
    public void noStoredStreamPlaysNothing() {
        // With the stored address removed, askPlay refuses, returning false, and the state stays
        // STOP.
        Preferences.setPrefValue(app, "mouvstd", (String) null);
        assertEquals(false, AudioControler.getInstance(app).askPlay());
        assertEquals(AudioControler.PLAYER_STATE_STOP, observer().getAudioState());
    }

    @Test
    public void leavingAfterAStopWithoutTheServiceUnbindsNothingUnbound() {
        AudioControler.getInstance(app).askStop();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // As on a device, unbinding a connection that is not bound throws.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The test passes only if release does not try to unbind a connection that the stop left
        // unbound, because that would now throw.
        AudioControler.release();
        // Reset so the throwing rule covers only that release call.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(false);
    }
}
