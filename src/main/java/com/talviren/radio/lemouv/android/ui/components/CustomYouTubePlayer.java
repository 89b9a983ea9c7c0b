/*
 * A WebView that loads YouTube's embed page for a given video id and asks it to start playing on
 * load.
 */
package com.talviren.radio.lemouv.android.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The video player view: YouTube's embedded player for one video.
 */
public class CustomYouTubePlayer extends WebView {

    public CustomYouTubePlayer(Context context) {
        super(context);
        init();
    }

    public CustomYouTubePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // The embedded player needs JavaScript to run.
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
    }

    public void loadVideo(String videoId) {
        // Uri.encode escapes characters such as '/' or '?', so the id can only fill the path
        // segment and can't add to the path or the query.
        loadUrl("https://www.youtube.com/embed/" + Uri.encode(videoId) + "?autoplay=1");
    }
}
