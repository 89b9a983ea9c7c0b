/* Stand-in for the Widespace ad SDK. */
package com.widespace.interfaces;

import com.widespace.AdSpace;
import com.widespace.adspace.MediaType;

public interface AdMediaEventListener {
    void onMediaStarting(AdSpace sender, MediaType mediaType);

    void onMediaCompleted(AdSpace sender, MediaType mediaType);

    void onMediaStopped(AdSpace sender, MediaType mediaType);
}
