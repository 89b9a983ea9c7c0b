/*
 * Row view for a video that fills its title and thumbnail from a VideoListItem. Its three
 * constructors let it be built in code or inflated from XML.
 */
package com.talviren.radio.lemouv.android.ui.videos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;

public class VideoListItemLayout extends FrameLayout {

    public VideoListItemLayout(Context context) {
        super(context);
    }

    public VideoListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up the child views by id on every bind, and skips any that the inflated layout lacks.
     */
    public void configure(VideoListItem item) {

        TextView textView = (TextView)findViewById(R.id.title_text_view);
        if (textView != null) {
            // The font is applied on every bind, so recycled rows keep the same look.
            UiUtilities.setTypoDINProBold(getContext(), textView);
            textView.setText(item.getTitle());
        }

        NetworkImageView imageView = (NetworkImageView)findViewById(R.id.image_view);
        if (imageView != null) {
            UiUtilities.setNetworkImageUrl(imageView, item.getThumbnailURL().toExternalForm());
        }
    }
}
