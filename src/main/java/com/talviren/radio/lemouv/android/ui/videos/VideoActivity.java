/*
 * Reads a video id, title and share text from the launching intent. It loads the video into the
 * embedded player, shows the title in DIN Pro Bold, and wires the share button to the system
 * chooser.
 */
package com.talviren.radio.lemouv.android.ui.videos;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.components.CustomYouTubePlayer;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;

/**
 * Plays one video of the channel, with its title and a share button.
 */
public class VideoActivity extends Activity {

    /**
     * The intent extra keys a caller must fill: the video id for the player, the title text and
     * the text handed to the share chooser.
     */
    public static final String VIDEO_ID_ARG = "VIDEO_ID_ARG";
    public static final String VIDEO_TITLE_ARG = "VIDEO_TITLE_ARG";
    public static final String SHARE_TEXT_ARG = "SHARE_TEXT_ARG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ((CustomYouTubePlayer) findViewById(R.id.video_player)).loadVideo(getIntent().getStringExtra(VIDEO_ID_ARG));

        TextView title = (TextView) findViewById(R.id.video_title);
        title.setText(getIntent().getStringExtra(VIDEO_TITLE_ARG));
        // Applies the DIN Pro Bold typeface to the title.
        UiUtilities.setTypoDINProBold(this, title);

        // The share text is read once and kept final so the click listener can use it later.
        final String shareText = getIntent().getStringExtra(SHARE_TEXT_ARG);
        findViewById(R.id.video_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtilities.shareContent(VideoActivity.this, shareText);
            }
        });
    }
}
