/*
 * Shows a full-screen embedded player for the "videoId" intent extra.
 */
package com.talviren.radio.lemouv.android.ui.youtube;

import android.app.Activity;
import android.os.Bundle;

import com.talviren.radio.lemouv.android.ui.components.CustomYouTubePlayer;

/**
 * Plays the video of the "videoId" extra full screen.
 */
public class YoutubeFullScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is built in code and becomes the whole content view, with no layout file.
        CustomYouTubePlayer player = new CustomYouTubePlayer(this);
        setContentView(player);
        player.loadVideo(getIntent().getStringExtra("videoId"));
    }
}
