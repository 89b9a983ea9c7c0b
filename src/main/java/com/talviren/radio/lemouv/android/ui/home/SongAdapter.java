/*
 * Builds the rows of the song list. Position 0 is a header showing the current broadcast and song
 * with a quality toggle. Position 3 is an ad row once there are at least 3 songs, and every other
 * position is a song row mapped back to a list index. The header takes the place of item 0, so
 * that item never gets a row of its own. Rows read the list passed in, and the header reads
 * currentEmission, which updateCurrentEmission replaces before notifyDataSetChanged.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talviren.radio.android.backoffice.entities.Current;
import com.talviren.radio.android.backoffice.entities.Song;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.player.PlayerFragment;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;
import com.widespace.AdSpace;

import java.util.ArrayList;

public class SongAdapter extends ArrayAdapter<Song> {

	private static final String TAG = "SongAdapter";
	LayoutInflater inflater = null;
	Context context ;
	/**
	 * May be null, in which case the header texts and images keep their layout defaults.
	 */
	Current currentEmission ;

	public SongAdapter(Context context, int textViewResourceId, ArrayList<Song> objects, Current currentEmission) {
		super(context, textViewResourceId, objects);
		this.context = context ;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
		this.currentEmission = currentEmission ;
	}

	public void updateCurrentEmission (Current currentEmission)
	{
		this.currentEmission = currentEmission ;
	}

	@Override
	public int getCount() {
		// Example: 3 songs give 4 rows (header, items 1 and 2, ad), and 2 songs give 2 rows. With
		// no songs there are no rows, so no header is shown either.
		int count = super.getCount() ;
		if (count >= 3)
			count++ ; // Add 1 row for the ad
		return count ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; every call inflates a fresh row.
		View rootView = null;

		if (position == 0) // The first row of the listView is the header
		{
			rootView = inflater.inflate(R.layout.listitem_song_header,parent, false);

			NetworkImageView titleCover = (NetworkImageView) rootView.findViewById(R.id.listitemSong_Header_coverView);
			NetworkImageView speakerView =  (NetworkImageView) rootView.findViewById(R.id.listitemSong_Header_SpeakerView);

			TextView emissionTitle = (TextView) rootView.findViewById(R.id.listitemSong_Header_emissionTitle);
			TextView emissionSpeakerName = (TextView) rootView.findViewById(R.id.listitemSong_Header_emissionSpeakerName);

			TextView songTitle = (TextView) rootView.findViewById(R.id.listitemSong_Header_songTitle);
			TextView songArtist = (TextView) rootView.findViewById(R.id.listitemSong_Header_songArtist);

            final ImageButton qualityButton = (ImageButton) rootView.findViewById(R.id.quality_button);
            // The icon reflects the stored quality. A click flips it and shows the new state, so
            // if it was high, the disabled icon appears.
            qualityButton.setImageResource(PlayerFragment.isHighQuality() ? R.drawable.picto_hd : R.drawable.picto_hd_disabled);
            qualityButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    boolean currentQuality = PlayerFragment.isHighQuality() ;
                    PlayerFragment.setHighQuality(!currentQuality);
                    qualityButton.setImageResource(currentQuality ? R.drawable.picto_hd_disabled : R.drawable.picto_hd);
                }
            } );

            if (currentEmission != null && currentEmission.emission != null) {
				emissionTitle.setText(currentEmission.emission.titre);
                UiUtilities.setNetworkImageUrl(speakerView, currentEmission.emission.visuel);

				if (currentEmission.emission.speaker != null)
					emissionSpeakerName.setText("avec " + currentEmission.emission.speaker);
			}

            if (currentEmission != null && currentEmission.song != null) {
				songTitle.setText(currentEmission.song.titre);
				songArtist.setText(currentEmission.song.interpreteMorceau);

                UiUtilities.setNetworkImageUrl(titleCover, currentEmission.song.visuelMedium);
			}

			UiUtilities.setTypoDINProBold(context, emissionTitle, songTitle);
			UiUtilities.setTypoDINProReg(context, songArtist, emissionSpeakerName);

		}
		else
		{
			// The ad row is shown at position 3

			if (position == 3) {

				// If inflating or configuring the ad throws, the error is logged and the code
				// falls through to build an ordinary song row for this position.
				try {
					rootView = inflater.inflate(R.layout.listitem_song_ad,parent, false);
					AdSpace adView = (AdSpace)rootView.findViewById(R.id.ad) ;
					adView.setSID(context.getString(R.string.widespace_sid));
					return rootView ;
				}catch (Exception e)
				{
					Log.e(TAG, e.toString()) ;
				}
			}

			// Rows after the ad row are shifted by one
			int currentPos = position ;
			// Position 4 shows item 3. If the ad at position 3 failed, it shows item 3 as well, or
			// an empty row when there are only 3 songs.
			if (position > 3)
				currentPos -= 1 ;

			// Normal view Song View
			rootView = inflater.inflate(R.layout.listitem_song, parent, false);
			// A position past the end of the list gets a null song, giving a row with no tag and
			// no texts set.
			Song currentSong = currentPos < super.getCount() ? getItem(currentPos) : null;
			rootView.setTag(currentSong);

			NetworkImageView coverView = (NetworkImageView) rootView.findViewById(R.id.listitemSong_coverView);

			TextView title = (TextView) rootView.findViewById(R.id.listemSong_title);
			TextView artist = (TextView) rootView.findViewById(R.id.listemSong_artist);
			TextView hourTextView = (TextView) rootView.findViewById(R.id.listemSong_hour);

			coverView.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			artist.setVisibility(View.VISIBLE);
			hourTextView.setVisibility(View.VISIBLE);

			if (currentSong != null && currentSong.titre != null) {

				title.setText(currentSong.titre);
				artist.setText(currentSong.interpreteMorceau);

				//Affichage des horaires tous les quarts d'heures.
				boolean showHour = false ;
				if (currentSong.startTime != null && currentSong.endTime != null) {
					int songStartMinute = currentSong.startTime.getMinutes();
					int songEndMinute = currentSong.endTime.getMinutes();

					// The hour shows when the song crosses a quarter mark, or runs from minute 45
					// or later into the first quarter of the next hour. Example: 10:12 to 10:16
					// crosses :15, and 10:58 to 11:02 matches the wrap case, while 10:20 to 10:24
					// crosses nothing.
					if ((songStartMinute >= 45 && songEndMinute < 15)
							|| (songStartMinute <= 15 && songEndMinute > 15)
							|| (songStartMinute <= 30 && songEndMinute > 30)
							|| (songStartMinute <= 45 && songEndMinute > 45)) {
						showHour = true ;
					}

					if (showHour) {
						hourTextView.setVisibility(View.VISIBLE);
						// This prints the end hour with the end minute rounded down to a quarter:
						// 10:16 gives "10h15", 11:02 gives "11h00", and 10:47 gives "10h45".
						hourTextView.setText(String.format("%dh%02d",
								currentSong.endTime.getHours(),
								(songEndMinute / 15) * 15));
						UiUtilities.setTypoDINProReg(context, hourTextView);
					} else {
						// INVISIBLE rather than GONE keeps every song row the same height.
						hourTextView.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					hourTextView.setVisibility(View.INVISIBLE);
				}

				UiUtilities.setNetworkImageUrl(coverView, currentSong.visuelSmall);
				UiUtilities.setTypoDINProBold(context, title);
				UiUtilities.setTypoDINProReg(context, artist);
			}
		}

		return rootView;
	}
}
