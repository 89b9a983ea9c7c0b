/* Stand-in for the ExoPlayer r1 API: the decoder choice (the stand-in decodes nothing). */
package com.google.android.exoplayer;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
