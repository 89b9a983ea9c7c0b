/*
 * Fills tweet rows, reusing recycled views. Each row shows the tweet's name, "@" plus its display
 * name, the message, an image only when a URL is present, and the tweet's age as a short relative
 * time. Each row is tagged with its Tweet.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talviren.radio.android.backoffice.entities.Tweet;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TweetAdapter extends ArrayAdapter<Tweet> {

	private LayoutInflater inflater = null;

	
	public TweetAdapter(Context context, int textViewResourceId,
			List<Tweet> objects) {

		super(context, textViewResourceId, objects);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every field, image visibility included, is set on each call, so a recycled row keeps
		// nothing from its previous tweet.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.listitem_twitter_status,parent, false);

		Tweet currentTweet = getItem(position);
		convertView.setTag(currentTweet);

        TextView userName = (TextView) convertView.findViewById(R.id.twitterStatus_userName);
		TextView userLogin = (TextView) convertView.findViewById(R.id.twitterStatus_userLogin);
		TextView date = (TextView) convertView.findViewById(R.id.twitterStatus_date);
		TextView status = (TextView) convertView.findViewById(R.id.twitterStatus_text);
		NetworkImageView picture = (NetworkImageView) convertView.findViewById(R.id.twitterStatus_media);

		userName.setText(currentTweet.name);
		userLogin.setText("@" + currentTweet.displayName);
		date.setText(formatDate(currentTweet.createAt));
		status.setText(currentTweet.message);

		if (currentTweet.imageUrl != null && currentTweet.imageUrl.length() > 0) {
            picture.setVisibility(View.VISIBLE);
            UiUtilities.setNetworkImageUrl(picture, currentTweet.imageUrl);
        } else
            picture.setVisibility(View.GONE);

		return convertView;
	}

	private String formatDate(Date pDate) {

		String result;
		// A missing date shows as blank text.
		if (pDate == null) {
			result = "";
        }else{
            Date currentDate   = new Date();
            // The thresholds are one hour and one day in ms, and the conversions truncate. For
            // example, 90 minutes (5,400,000 ms) shows "1 h", 59,999 ms shows "0 min", and 30
            // hours shows "1 j".
            long diff = (currentDate.getTime() - pDate.getTime());
            if (diff < 3600000) {
                long minutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                result = minutes+" min";
            } else if (diff < 86400000) {
                long hours = TimeUnit.HOURS.convert(diff, TimeUnit.MILLISECONDS);
                result = hours+" h";
            } else {
                long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                result = days+" j";
            }
        }
		return result;
	}

}
