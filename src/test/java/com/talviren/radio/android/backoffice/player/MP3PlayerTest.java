/*
 * Drives MP3Player against network addresses and records every state its listener reports, in
 * order. Playback runs on the player's own thread, so tests poll with waitFor while the
 * copy-on-write list takes states from that thread. Asserts index into the list, so the order of
 * reported states is part of what is checked.
 */
package com.talviren.radio.android.backoffice.player;

import com.talviren.radio.lemouv.android.AppTestCase;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MP3PlayerTest extends AppTestCase {

    /**
     * Shared by every player a test creates; a test clears it before starting a second player so
     * indexes restart at zero.
     */
    private final List<MP3Player.PlayerState> states = new CopyOnWriteArrayList<>();

    private MP3Player player(String address) {
        MP3Player player = new MP3Player();
        player.setListener(states::add);
        player.setDataSource(address);
        return player;
    }

    @Test
    public void decodesTheStreamIntoAnAudioTrackUntilStopped() {
        MP3Player player = player("http://streams.talviren.radio/mouv-std.mp3");
        player.play();
        // play returns before decoding starts, so the test waits until an audio track exists.
        waitFor(() -> player.mTrack != null);
        assertTrue(player.isPlaying());
        assertEquals(MP3Player.PlayerState.INITIALIZING, states.get(0));
        assertEquals(MP3Player.PlayerState.INITIALIZED, states.get(1));
        player.stop();
        assertTrue(!player.isPlaying());
    }

    @Test
    public void noSourceOrAnUnreachableOneIsAnError() {
        // No waitFor here: a null source reports ERROR before play returns.
        player(null).play();
        assertEquals(MP3Player.PlayerState.ERROR, states.get(0));

        states.clear();
        // Nothing listens on port 1 of the loopback address, so the connection is refused. ERROR
        // is the second state, after the one reported on starting.
        player("http://127.0.0.1:1/closed.mp3").play();
        waitFor(() -> states.contains(MP3Player.PlayerState.STOP));
        assertEquals(MP3Player.PlayerState.ERROR, states.get(1));
    }

    @Test
    public void anAnswerWithoutFramesWaitsThenStops() {
        // The server answers but sends no frames, so WAIT must be reported before the player gives
        // up with STOP.
        player("http://streams.talviren.radio/gone.mp3").play();
        waitFor(() -> states.contains(MP3Player.PlayerState.STOP));
        assertTrue(states.contains(MP3Player.PlayerState.WAIT));
    }

    @Test
    public void aStopWhileConnectingEndsThatThreadAndItsLateEndSparesTheNextPlay() throws Exception {
        // Port 0 takes a free port. The socket never accepts or answers, so the player's read
        // blocks.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            MP3Player player = player("http://127.0.0.1:" + silent.getLocalPort() + "/live.mp3");
            // Bounds the first thread's blocked read to 3000 ms so that thread ends while the
            // second play is running.
            player.setReadTimeout(3000);
            player.play();
            // Captured before stop, which ends the thread but cannot cut its blocked read short.
            Thread connecting = player.mThread;
            player.stop();
            assertTrue(!player.isPlaying());

            player.setReadTimeout(0);
            player.play();
            Thread next = player.mThread;
            // Waits for the first thread's late end. mThread must still point to the second play's
            // thread, so that end did not clear or replace the newer one.
            connecting.join();
            assertSame(next, player.mThread);
            player.stop();
        }
    }
}
