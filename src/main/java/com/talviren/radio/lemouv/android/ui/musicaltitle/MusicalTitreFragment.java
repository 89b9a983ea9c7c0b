/*
 * Shows the details of one song, chosen by the id passed in the fragment's arguments, and lets the
 * user share it or watch its video. On each resume it requests the conductor for the current date,
 * parses it, and picks the song whose id matches. It then fills the cover, texts and optional
 * video preview, and sends an analytics tag. Opening the video records whether audio was playing,
 * and the next resume restarts playback in that case.
 */
package com.talviren.radio.lemouv.android.ui.musicaltitle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.talviren.radio.android.backoffice.entities.Conductor;
import com.talviren.radio.android.backoffice.entities.Song;
import com.talviren.radio.android.backoffice.webservices.ConductorWS;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.components.CustomYouTubePlayer;
import com.talviren.radio.lemouv.android.ui.youtube.YoutubeFullScreenActivity;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;
import com.talviren.radio.lemouv.android.utilities.XitiUtilities;

import java.util.ArrayList;
import java.util.Date;

public class MusicalTitreFragment extends Fragment {
	
	protected final static String TAG = "MusicalTitreFragment";
	public final static String SONG_TITLE_ID = "titleId";
	/**
	 * Each analytics tag prefix gets the song's artist appended before it is sent.
	 */
	private final static String XitiTagMusicalTitle = "Radio::Titre-musical::Titre-musical::";
	private final static String XitiTagVideoTitle = "Radio::Titre-musical::Video::";
	private final static String XitiTagShare = "Radio::Titre-musical::Partage::";

	RelativeLayout youtubeLayout;
	NetworkImageView coverView;
	NetworkImageView youtubeView;
	ImageView shareButton;
	TextView songTitle;
	TextView songArtist;
	TextView albumTitle;
	TextView albumLabel;
	TextView albumYear;
	Song selectedSong;
	CustomYouTubePlayer player;
	
	/**
	 * Id of the song to display, read from the arguments under SONG_TITLE_ID.
	 */
	String titleId = null;
	String videoId = null;
	/**
	 * Set by showVideo and cleared on the next resume after playback is asked to restart.
	 */
	boolean wasPlaying = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_musicaltitle, container, false);
		youtubeLayout = (RelativeLayout) view.findViewById(R.id.musicalTitle_youtubeLayout);
		coverView = (NetworkImageView) view.findViewById(R.id.musicalTitle_coverView);
		youtubeView = (NetworkImageView) view.findViewById(R.id.musicalTitle_youtubePreview);
		shareButton = (ImageView) view.findViewById(R.id.musicalTitle_share);
		songTitle = (TextView) view.findViewById(R.id.musicalTitle_songTitle);
		songArtist = (TextView) view.findViewById(R.id.musicalTitle_songArtist);
		albumTitle = (TextView) view.findViewById(R.id.musicalTitle_albumTitle);
		albumLabel = (TextView) view.findViewById(R.id.musicalTitle_albumLabel);
		albumYear = (TextView) view.findViewById(R.id.musicalTitle_albumYear);
		
		Bundle arguments = getArguments();
		// The fragment must be created with an arguments Bundle; calling getString on a null
		// Bundle would throw.
		titleId = arguments.getString(SONG_TITLE_ID);
		
		UiUtilities.setTypoDINProReg(getActivity(), songArtist);
		UiUtilities.setTypoDINProBlack(getActivity(), songTitle);
		UiUtilities.setTypoDINProItalic(getActivity(), albumLabel, albumTitle, albumYear);
		
		setHasOptionsMenu(true);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (selectedSong != null) {
					// The artist name fills the format placeholder of the share text.
					String TextToShare = String.format(getString(R.string.jecoute_le_artiste), selectedSong.interpreteMorceau);
					CommonUtilities.shareContent(getActivity(), TextToShare);
		        	XitiUtilities.getInstance(getActivity()).doTag(XitiTagShare + selectedSong.interpreteMorceau);
				}
			}
		});
		
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).setActionBarForModal();
		// The song is fetched again on every resume, so the texts are refreshed after returning
		// from the video.
		getSongs();
		// Resumes once after the video; later resumes leave the player as it is.
		if (wasPlaying && getActivity() != null) {
			wasPlaying = false;
			AudioControler.getInstance(getActivity()).askPlay();
		}
	}
	
	/**
	 * get the song according to the titleId
	 */
	private void getSongs() {
		if(titleId != null){
			ConductorWS conductorWS = new ConductorWS(getActivity().getApplicationContext());
			Date dateConductor = new Date();
			// Uses today's date, so the song is found only if it appears in today's conductor.
			conductorWS.getConductor(getConductorResponseListener, getConductorErrorListener, dateConductor);
		}
	}
	
	Response.Listener<String> getConductorResponseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			
			Conductor dailyConductor = Conductor.createFromJson(response, null);
			if(dailyConductor != null){
				// A null conductor, for example from unparsable JSON, leaves the screen unchanged.
				getSelectedSong(dailyConductor.songs);
			}
		}
	};
	
	Response.ErrorListener getConductorErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			Log.e(TAG, "Erreur :"+err.getMessage());
		}
	};
	
	/**
	 * retrieve the selected song from the conductor songs list
	 * @param songs
	 */
	private void getSelectedSong(ArrayList<Song> songs){
		if(songs == null || songs.size() == 0){
			return;
		}
		
		// The first song whose id equals titleId wins. If none matches, selectedSong keeps any
		// earlier match and that one is shown again.
		for(Song song : songs){
			if(song.id.equals(titleId)){
				selectedSong = song;
				break;
			}
		}
		if(selectedSong != null){
			updateUi();
		}
	}
	
	private void updateUi() {
		// The response may arrive after the fragment has been detached, so the views are only
		// touched while it is added.
		if (isAdded()) {
			UiUtilities.setNetworkImageUrl(coverView, selectedSong.visuelMedium);
	
			setTextIfNotNull(songTitle, "", selectedSong.titre);
			setTextIfNotNull(songArtist,  "", selectedSong.interpreteMorceau);
	
			setTextIfNotNull(albumTitle,  getString(R.string.album), selectedSong.titreAlbum);
			setTextIfNotNull(albumLabel,  getString(R.string.label), selectedSong.label);
			setTextIfNotNull(albumYear,  "", selectedSong.anneeEditionMusique);
			
			// YOUTUBE
			if (selectedSong != null && selectedSong.lienYoutube != null) {
				youtubeLayout.setVisibility(View.VISIBLE);
				videoId = selectedSong.lienYoutube;
				// get the video id;
				int s = videoId.indexOf("v=");
				videoId = videoId.substring((s + "v=".length()));
				if (selectedSong.visuelYoutube != null) {
		
					UiUtilities.setNetworkImageUrl(youtubeView, selectedSong.visuelYoutube);
		
					youtubeView.setOnClickListener(new View.OnClickListener() {
		
						@Override
						public void onClick(View v) {
							showVideo();
						}
					});
				} else {
					// The preview is shown only when both the link and the preview image exist;
					// otherwise the whole block is hidden.
					youtubeLayout.setVisibility(View.GONE);
				}
			} else {
				youtubeLayout.setVisibility(View.GONE);
			}
			
			XitiUtilities.getInstance(getActivity()).doTag(XitiTagMusicalTitle + selectedSong.interpreteMorceau);
		}
	}
	
	private void showVideo() {
    	XitiUtilities.getInstance(getActivity()).doTag(XitiTagVideoTitle + selectedSong.interpreteMorceau);
    	// Playback state is captured before the new activity starts, so onResume can restart it
    	// afterwards.
    	wasPlaying = AudioControler.getInstance(getActivity()).isPlaying();
    	Intent intent = new Intent(getActivity(), YoutubeFullScreenActivity.class);
    	intent.putExtra("videoId", videoId);
    	startActivity(intent);
	}
	
	private void setTextIfNotNull(TextView tv, String prefix, String text) {
		// Null or empty text hides the view as INVISIBLE, so it keeps its place in the layout.
		// Otherwise the prefix is joined directly: prefix "" and text "1999" shows "1999".
		if (text!= null && text.length() != 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(prefix+text);
		} else{
			tv.setVisibility(View.INVISIBLE);
		}
	}

}
