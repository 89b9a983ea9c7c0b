/* Stand-in for the ExoPlayer r1 API: the error a player reports. */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
