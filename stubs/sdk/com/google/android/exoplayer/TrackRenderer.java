/* Stand-in for the ExoPlayer r1 API: a renderer hands the player the stream it renders. */
package com.google.android.exoplayer;

import java.io.IOException;
import java.io.InputStream;

public abstract class TrackRenderer {
    protected abstract InputStream open() throws IOException;
}
