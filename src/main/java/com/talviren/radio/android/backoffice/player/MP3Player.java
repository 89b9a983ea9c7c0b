/*
 * Streams MP3 audio over HTTP and plays it through an Android AudioTrack on a background thread.
 * setDataSource stores the URL, and play starts a thread from decodeLoop that opens the
 * connection, decodes frames with JLayer and writes the PCM to a track created from the first
 * frame's format. mThread and mTrack are shared between the caller and that thread. stop and
 * cleanup clear them, and the thread clears them itself on exit only while it is still the current
 * one. Progress goes to PlayerStateListener, whose callbacks can arrive on the decode thread as
 * well as on the caller's.
 */
package com.talviren.radio.android.backoffice.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class MP3Player {

    /**
     * Both the caller and the decode thread write these, hence volatile. mTrack stays null until
     * the first frame is decoded.
     */
    volatile AudioTrack mTrack;
    volatile Thread mThread;
    PlayerStateListener mListener;
    /**
     * Timeouts are in milliseconds and are read when the request is built, so a change applies
     * from the next play.
     */
    int mConnectionTimeout = 5000;
    int mReadTimeout = 5000;
    String currentStreamUrl;

    public void setListener(PlayerStateListener listener) {
        mListener = listener;
    }

    /**
     * A normal run reports INITIALIZING, INITIALIZED, then WAIT and STOP when the stream ends. A
     * failure reports ERROR, then STOP unless the thread was interrupted.
     */
    public enum PlayerState {
        INITIALIZING, INITIALIZED, STOP, ERROR, WAIT
    }

    public interface PlayerStateListener {
        public void onState(PlayerState state);
    }

    private void onState(PlayerState state) {
        if (mListener != null) {
            mListener.onState(state);
        }
    }

    /**
     * Start to play the current data source
     */
    public void play() {
        // A running thread is stopped first, so the new thread becomes the only one referenced by
        // mThread.
        if (isPlaying()) {
            stop();
        }
        if (currentStreamUrl == null)
        {
            onState(PlayerState.ERROR);
        }
        else {
            mThread = decodeLoop(currentStreamUrl);
            mThread.setPriority(Thread.MAX_PRIORITY);
            mThread.start();
        }
    }

    /**
     * @return true if an audio track is currently played
     */
    public boolean isPlaying() {
        // True from play until cleanup, including while the thread is still connecting and nothing
        // is audible yet.
        return mThread != null;
    }

    /**
     * pause the current audio.
     */
    public void pause() {
        // No position is kept, so playing again opens a new connection to the stream.
        stop();
    }

    /**
     * Stop the current audio.
     * @return true if the audio was actually playing.
     */
    public boolean stop() {
        boolean wasPlaying = false;
        // A thread that is still connecting has no track yet (mTrack is set only after the first
        // frame is decoded); it is interrupted all the same, and ends at the loop's check.
        if (mThread != null) {
            if (mTrack != null) {
                // The play state is read before mTrack.stop(), which changes it.
                wasPlaying = mTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
                mTrack.stop();
            }
            mThread.interrupt();
            try {
                // Waits at most one second; cleanup runs whether or not the thread has ended by
                // then.
                mThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cleanup();
        }
        return wasPlaying;
    }

    private void cleanup() {
        if (mTrack != null) {
            mTrack.release();
            mTrack = null;
        }
        if (mThread != null) {
            mThread = null;
        }
    }

    /**
     * The buffer is sized as the minimum for 44100 Hz stereo 16-bit, times 15, whatever the
     * stream's real rate and channel count; the track itself uses the frame's rate. The track is
     * started at once, so in streaming mode each write plays as it arrives.
     */
    private static AudioTrack createAudioTrack(int sampleRateInHz, boolean stereo) {
        final int sampleRate = 44100;
        int channelConfig = stereo ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minSize* 15, AudioTrack.MODE_STREAM);
        float headPhoneAttenuation=0.8f;
        audioTrack.setStereoVolume(headPhoneAttenuation,headPhoneAttenuation);
        audioTrack.play();
        return audioTrack;
    }

    private static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ignore) {
            }
        }
    }

    private Thread decodeLoop(final String pathname) {
        return new Thread()
        {
            @Override
            public void run() {
                InputStream stream = null;
                try
                {
                    onState(PlayerState.INITIALIZING);
                    // Identity encoding asks the server not to compress the body, so the bytes
                    // read are the raw MP3 stream.
                    HttpRequest request = HttpRequest.get(pathname)
                            .connectTimeout(mConnectionTimeout)
                            .readTimeout(mReadTimeout)
                            .acceptEncoding("identity");
                    // A connection failure or timeout throws here and lands in the catch, which
                    // reports ERROR.
                    stream = request.buffer();
                    onState(PlayerState.INITIALIZED);
                    play(stream);
                }
                catch (Exception e)
                {
                    Log.e("Mp3Player", e.toString());
                    onState(PlayerState.ERROR);
                } finally {
                    closeStream(stream);
                    // A thread that stop() gave up waiting for leaves the fields to the next play.
                    if (mThread == this) {
                        cleanup();
                    }
                    // An interrupted run has either sent STOP on leaving the loop or been ended by
                    // stop(), so STOP is not repeated here.
                    if (!isInterrupted()) {
                        onState(PlayerState.STOP);
                    }
                }
            }

            private void play(InputStream stream) throws Exception {
                Bitstream bitstream = new Bitstream(stream);
                Decoder decoder = new Decoder();

                while (!isInterrupted()) {
                    Header header = null;
                    try {
                        header = bitstream.readFrame();
                        // A null header means the stream has no more frames.
                        if (header == null) {
                            onState(PlayerState.WAIT);
                            return;
                        }
                    }catch (Exception e){
                        onState(PlayerState.ERROR);
                    }
                    SampleBuffer output = (SampleBuffer) decoder.decodeFrame(
                            header, bitstream);
                    // The track's format is fixed from the first decoded frame's sample rate and
                    // channel count.
                    if (mTrack == null) {
                        mTrack = MP3Player.createAudioTrack(
                                output.getSampleFrequency(),
                                output.getChannelCount() > 1);
                    }
                    // The rate follows each frame, so frames that change rate are played at their
                    // own rate.
                    mTrack.setPlaybackRate(output.getSampleFrequency());
                    mTrack.write(output.getBuffer(), 0, output.getBufferLength());
                    // closeFrame must follow each decoded frame so the next readFrame moves on to
                    // the following one.
                    bitstream.closeFrame();
                }
                onState(PlayerState.STOP);
            }
        };
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    /**
     * Takes effect on the next play; a stream that is already playing keeps its URL.
     */
    public void setDataSource(String path){
        currentStreamUrl = path;
    }
}
