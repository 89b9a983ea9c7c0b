/* Stand-in for the ExoPlayer r1 API: buffer allocation (the stand-in buffers nothing). */
package com.google.android.exoplayer.upstream;

public interface Allocator {
}
