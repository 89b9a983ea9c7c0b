/*
 * Stand-in for the ExoPlayer r1 media engine (not served by any registry). It decodes nothing:
 * it opens the stream address through the data source, reports STATE_BUFFERING, then STATE_READY
 * once bytes arrive, keeps reading at a listening pace, and reports onPlayerError when the
 * address can't be read. stop() and release() close the stream.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Factory ignores rendererCount and prepare reads only the first renderer, while ExoPlayer drives
 * every renderer it is given. Reading here goes on whatever playWhenReady holds, while ExoPlayer
 * holds playback while it is false. setPlayWhenReady calls only onPlayWhenReadyCommitted, at once
 * on the caller's thread, whereas ExoPlayer reports onPlayerStateChanged there and confirms the
 * commit later from its playback thread.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    void stop();

    void release();

    final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new StreamingPlayer();
        }
    }

    /** Reads the stream of the first renderer on its own thread; listeners hear on the caller's looper. */
    final class StreamingPlayer implements ExoPlayer {
        private static final int BYTES_PER_SECOND = 16 * 1024;

        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private volatile int state = STATE_IDLE;
        private volatile boolean playWhenReady;
        private Thread reader;
        private InputStream stream;

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void prepare(TrackRenderer... renderers) {
            final TrackRenderer renderer = renderers[0];
            state = STATE_PREPARING;
            reader = new Thread("StreamingPlayer") {
                @Override
                public void run() {
                    read(renderer, this);
                }
            };
            reader.setDaemon(true);
            reader.start();
        }

        private void read(TrackRenderer renderer, Thread self) {
            report(STATE_BUFFERING, null);
            byte[] buffer = new byte[BYTES_PER_SECOND / 4];
            try {
                InputStream in = renderer.open();
                synchronized (this) {
                    if (reader != self) {
                        in.close();
                        return;
                    }
                    stream = in;
                }
                boolean ready = false;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (read > 0 && !ready) {
                        ready = true;
                        report(STATE_READY, null);
                    }
                    Thread.sleep(250);
                }
                report(STATE_ENDED, null);
            } catch (IOException e) {
                if (reader == self) {
                    report(state, new ExoPlaybackException(e));
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }

        private void report(final int newState, final ExoPlaybackException error) {
            state = error == null ? newState : STATE_IDLE;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Listener listener : listeners) {
                        if (error != null) {
                            listener.onPlayerError(error);
                        } else {
                            listener.onPlayerStateChanged(playWhenReady, newState);
                        }
                    }
                }
            });
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (Listener listener : listeners) {
                listener.onPlayWhenReadyCommitted();
            }
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public synchronized void stop() {
            Thread running = reader;
            reader = null;
            if (running != null) {
                running.interrupt();
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
                stream = null;
            }
            state = STATE_IDLE;
        }

        @Override
        public void release() {
            stop();
            listeners.clear();
        }
    }
}
