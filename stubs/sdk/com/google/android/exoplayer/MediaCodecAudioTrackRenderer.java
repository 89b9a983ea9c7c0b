/* Stand-in for the ExoPlayer r1 API: the audio renderer reads its sample source. */
package com.google.android.exoplayer;

import java.io.IOException;
import java.io.InputStream;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    private final SampleSource source;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector) {
        this.source = source;
    }

    @Override
    protected InputStream open() throws IOException {
        return source.open();
    }
}
