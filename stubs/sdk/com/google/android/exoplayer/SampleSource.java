/* Stand-in for the ExoPlayer r1 API: where a renderer's samples come from. */
package com.google.android.exoplayer;

import java.io.IOException;
import java.io.InputStream;

public interface SampleSource {
    InputStream open() throws IOException;
}
