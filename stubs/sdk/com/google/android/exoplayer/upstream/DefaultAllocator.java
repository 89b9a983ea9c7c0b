/* Stand-in for the ExoPlayer r1 API: buffer allocation (the stand-in buffers nothing). */
package com.google.android.exoplayer.upstream;

public class DefaultAllocator implements Allocator {
    public DefaultAllocator(int individualAllocationSize) {
    }
}
