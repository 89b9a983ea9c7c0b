/*
 * Shows recently played songs under a header for the current broadcast. Cached JSON from
 * preferences fills the screen at once. Then three web service steps (emission, speaker, daily
 * conductor) run one after another through launchNextWS, and every response or error hands on to
 * the next step. Fetched values go into the new* fields, and updateAll merges them into the
 * current* fields that the adapter shows. While the fragment is resumed, uiLooper restarts the
 * chain through refreshView every delayRefresh ms, and a pull gesture handled by the base class
 * also calls refreshView.
 */
package com.talviren.radio.lemouv.android.ui.home;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.backoffice.entities.Conductor;
import com.talviren.radio.android.backoffice.entities.Current;
import com.talviren.radio.android.backoffice.entities.People;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.entities.Song;
import com.talviren.radio.android.backoffice.webservices.ConductorWS;
import com.talviren.radio.android.backoffice.webservices.CurrentWS;
import com.talviren.radio.android.backoffice.webservices.PeopleWS;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MusicLineFragment extends PullToRefreshFragment {

	private static final String TAG = "MusicLineFragment";

	// --------
	// Watchers
	// --------
	MenuItem playerMenu ;

	// --------
	// WebServices
	// -------
	final static int WS_STARTING        = 0 ;
	/**
	 * Each id names the step that has just finished, and launchNextWS uses it to pick the next
	 * request.
	 */
	final static int WS_CURRENT_EMISSION = 1 ;
	final static int WS_CURRENT_SPEAKER = 2 ;
	final static int WS_SONG_LIST       = 3 ;

	// ---------------
	// Back-end values
	// ---------------
	ArrayList<Song> currentSongs = new ArrayList<Song>();
	/**
	 * The current* fields are what the list shows; the new* fields below hold the latest fetched
	 * or cached values until updateAll merges them in.
	 */
	Current currentEmission = null ;
	People currentSpeaker = null ;

	/**
	 * Can become null after an unparsable conductor reply, in which case changeSongs leaves the
	 * shown list untouched.
	 */
	ArrayList<Song> newSongs = new ArrayList<Song>();
	Current newEmission = null;
	People newSpeaker = null;

	// -----------
	// Front-end
	// -----------
	ListView dailyConductorListView ;
	ImageView refreshAnimation ;
	SongAdapter songAdapter = null ;
	ProgressDialog progressDialog;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * fragment, so uiLooper runs there.
	 */
	Handler uiHandler = new Handler() ;
	/**
	 * Set true in onResume and false in onPause, so uiLooper stops rescheduling itself once the
	 * fragment is paused.
	 */
	boolean doRefresh = false ;

	// ----------
	// Constants
	// ----------
	long delayRefresh = 5000 ; // 5s

	//endregion

	//region --- Fragment Life-Cycle ----
	public MusicLineFragment(){
		super() ;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState) ;

		View view = inflater.inflate(R.layout.fragment_listview, container, false);

		// The adapter is given currentSongs itself, so songs that changeSongs adds show up after
		// notifyDataSetChanged without building a new adapter.
		songAdapter = new SongAdapter(getActivity(), -1, currentSongs, currentEmission) ;
		dailyConductorListView = (ListView)view.findViewById(R.id.fragment_genericListView) ;
        dailyConductorListView.setAdapter(songAdapter);
        dailyConductorListView.setOnItemClickListener(dailyConductorOnItemClickListener) ;
		dailyConductorListView.setOnTouchListener(listViewOnTouchListener);

		refreshAnimation = (ImageView)view.findViewById(R.id.home_refreshAnimation) ;

		// Must come after the adapter is created, because updateAll calls songAdapter.
		configureView();
		return view ;
	}

	@Override
	public void onResume() {

		super.onResume();
		doRefresh = true ;
		// The first tick comes after 1 s; each later tick is posted by uiLooper itself.
		uiHandler.postDelayed(uiLooper, 1000);
	}

	@Override
	public void onPause() {
		super.onPause();
		AudioStateObserver.getInstance().removeFromObserver("MusicLineFragment");
		doRefresh = false ;
	}
	//endregion

	//region --- Private methods ---
	@Override
	public String getTAG() {
		return TAG;
	}

	private void configureView() {

		// --------------------
		// Initialize datas
		// --------------------

		String stringEmission = Preferences.getStringPreference(getActivity(), "lastemission", null);
		// The raw JSON of the last good responses is restored first, so the header and list have
		// content before any request returns.
		newEmission = Current.createFromJson(stringEmission) ;

		String stringSpeaker = Preferences.getStringPreference(getActivity(), "lastspeaker", null) ;
		newSpeaker = People.createFromJson(stringSpeaker);

		String stringDailyConductor = Preferences.getStringPreference(getActivity(), "lastdailyconductor", null) ;
		Conductor dailyConductor = Conductor.createFromJson(stringDailyConductor, null) ;
		// If no conductor parses, newSongs keeps its current value (initially an empty list).
		if (dailyConductor != null)
			newSongs = dailyConductor.songs ;

		updateAll();// Common update

		refreshView();
	}

	/**
	 * Adopts newEmission when it is non-null and differs by equals from the shown one, and reports
	 * whether it replaced it. A null newEmission, for example after a failed parse, keeps the old
	 * header.
	 */
	private boolean changeEmission ()
	{
		boolean refresh = false ;
		if (newEmission != null)
		{

			if (currentEmission == null)
			{
				currentEmission = newEmission ;
				refresh = true ;
			}
			else if (!currentEmission.equals(newEmission))
			{
				currentEmission = newEmission ;
				refresh = true ;
			}
		}
		return refresh ;
	}

	/**
	 * Writes the speaker's title and image into the shown emission's speaker and visuel fields,
	 * returning true if either changed. It needs currentEmission and its emission to be set, so it
	 * does nothing until changeEmission has adopted one.
	 */
	private boolean changeSpeaker ()
	{
		boolean refresh = false ;
		if (newSpeaker != null && currentEmission != null && currentEmission.emission != null)
		{
			if (!CommonUtilities.areStringsEquals(currentEmission.emission.speaker, newSpeaker.title))
			{
				currentEmission.emission.speaker = newSpeaker.title ;
				refresh = true ;
			}

			if (!CommonUtilities.areStringsEquals(currentEmission.emission.visuel, newSpeaker.image))
			{
				currentEmission.emission.visuel = newSpeaker.image ;
				refresh = true ;
			}
		}
		return refresh ;
	}

	/**
	 * Adds each new song not already present (by contains, so Song.equals decides) and never
	 * removes any. Then it sorts newest first by startTime. Example: shown [10:05], new [10:05,
	 * 10:09] gives one addition, and the sort yields [10:09, 10:05].
	 */
	private boolean changeSongs ()
	{
		boolean refresh = false ;

		if (currentSongs == null)
			currentSongs = new ArrayList<Song>() ;

		if (newSongs != null)
		{
			for ( Song song : newSongs )
			{
				if (!currentSongs.contains(song))
				{
					currentSongs.add(song) ;
					refresh = true ;
				}
			}

			if (refresh) {
				Comparator<Song> sorter = new Comparator<Song>() {
					@Override
					public int compare(Song object1, Song object2) {
						return object2.startTime.compareTo(object1.startTime);
					}
				};
				Collections.sort(currentSongs, sorter);
			}
		}
		return refresh ;
	}

	private void updateAll()
	{


		// The order matters: changeSpeaker edits the emission that changeEmission has just chosen.
		boolean refreshEmission = changeEmission() ;
		boolean refreshSpeaker = changeSpeaker() ;
		boolean refreshSongs = changeSongs() ;

		// When the fragment is not visible to the user, the merged data stays in the fields, but
		// the adapter is not notified and no refresh completion is counted.
		if (getUserVisibleHint()) {
			if ( refreshEmission
					|| refreshSpeaker
					|| refreshSongs)
			{
				songAdapter.updateCurrentEmission(currentEmission);
				songAdapter.notifyDataSetChanged();
			}
			// One completion is enough, since getRefreshToCount returns 1, to stop the pull
			// animation.
			setRefreshCompleted() ;
 		}
	}

	//endregion

	//region --- WebServices Handling ---
	private void launchNextWS (int currentWS)
	{
		// When the fragment is not visible, the chain stops here; the next uiLooper tick starts it
		// again from WS_STARTING.
		if (isVisible()) {
			switch (currentWS)
			{
				case WS_STARTING:
					getCurrentEmission();// Starting procedure --> 1st WS
					// falls through: the speaker is requested right away as well
				case WS_CURRENT_EMISSION:
					// Reached through the fall-through and again from the emission response or
					// error. A full chain therefore sends the speaker request twice, and each
					// speaker answer then triggers its own conductor request and updateAll.
					getCurrentPeople();// 1st WS --> 2nd WS
					break ;
				case WS_CURRENT_SPEAKER:
					getConductor();// 2nd WS --> 3rd WS
					break ;
				// Only this final step merges; the earlier steps just store into the new* fields.
				case WS_SONG_LIST:
					updateAll();
					break ; // End procedure
				default:
					break ;
			}
		}
	}
	//endregion

	//region --- WebServices Calls & Listeners ---
	Response.Listener<String> getCurrentEmissionResponseListener = new Response.Listener<String>() {

		public void onResponse(String response) {
			// The reply is cached only when it parses, so a bad reply never replaces the last good
			// cache.
			newEmission = Current.createFromJson(response) ;
			if (newEmission != null)
				Preferences.setPrefValue(getActivity(), "lastemission", response);

			launchNextWS(WS_CURRENT_EMISSION) ;
		};
	};

	/**
	 * Errors still advance the chain, keeping the earlier new* value, so one failed service does
	 * not block the later ones.
	 */
	Response.ErrorListener getCurrentEmissionErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError e) {
			launchNextWS(WS_CURRENT_EMISSION) ;
		};
	};

	void getCurrentEmission() {
		if (getActivity() != null) {
			CurrentWS currentWS = new CurrentWS(getActivity());
			currentWS.getCurrentEmission(getCurrentEmissionResponseListener, getCurrentEmissionErrorListener);
		}
	}

	Response.Listener<String> getPeopleResponseListener = new Response.Listener<String>() {
		public void onResponse(String response) {
			// The first person in the list is taken as the speaker. An empty or unparsable list
			// sets newSpeaker to null, which leaves the shown speaker unchanged.
			ArrayList<People> liste = People.getFromJson(response);
			if (liste != null && liste.size() > 0) {
				newSpeaker = liste.get(0);
				Preferences.setPrefValue(getActivity(), "lastspeaker", response);
			}else
				newSpeaker = null ;

			launchNextWS(WS_CURRENT_SPEAKER);
		};
	};

	Response.ErrorListener getPeopleErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError e) {
			launchNextWS(WS_CURRENT_SPEAKER);
		};
	};

	private void getCurrentPeople() {
		if (getActivity() != null) {
			PeopleWS peopleWs = new PeopleWS(getActivity().getApplicationContext());
			peopleWs.getPeople(getPeopleResponseListener, getPeopleErrorListener);
		}
	}

	Response.Listener<String> getConductorResponseListener = new Response.Listener<String>() {

		public void onResponse(String response) {

			// The time passed to the parser is three hours before now, for example 11:20 when
			// called at 14:20; the cached copy in configureView is parsed with null instead.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.HOUR, -3);
			Conductor dailyConductor = Conductor.createFromJson(response, cal.getTime());

			if (dailyConductor != null) {
				newSongs = dailyConductor.songs ;
				Preferences.setPrefValue(getActivity(), "lastdailyconductor", response);

			}else
				newSongs = null ;

			launchNextWS(WS_SONG_LIST) ;
		};
	};

	Response.ErrorListener getConductorErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError e) {
			launchNextWS(WS_SONG_LIST) ;
		};
	};

	private void getConductor()  {
		if (getActivity() != null) {
			ConductorWS conductorWS = new ConductorWS(getActivity().getApplicationContext());
			// Asks for the conductor of the current date.
			Date dateConductor = new Date();
			conductorWS.getConductor(getConductorResponseListener, getConductorErrorListener, dateConductor);
		}
	}
	//endregion


	//region --- Listeners / Watchers ---
	AdapterView.OnItemClickListener dailyConductorOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Only song rows carry a tag (their Song). The header, the ad row and an empty
			// trailing row have none, so clicks on them are ignored.
			Object object = view.getTag() ;
			if (object != null)
			{
				Song selectedSong = (Song)object ;
				// The host activity must be a MainActivity, or the cast fails.
				if (selectedSong != null)
				{
					((MainActivity)getActivity()).showMusicalTitle(selectedSong.id);
				}
			}
		}
	};

	Runnable uiLooper = new Runnable() {

		@Override
		public void run() {
			// Drops any other pending post, for example the one from an onResume that came less
			// than delayRefresh after the previous tick. This leaves a single chain of ticks.
			uiHandler.removeCallbacks(uiLooper); // Remove next call (should not have been postDelayed)
			if (doRefresh) {
				refreshView();
				uiHandler.postDelayed(uiLooper, delayRefresh);
			}
		}
	};

	@Override
	public ListView getCurrentListView() {
		return dailyConductorListView;
	}

	//endregion

	@Override
	public void refreshView() {
		// The completion counter is reset before each new chain so that setRefreshCompleted can
		// reach getRefreshToCount again.
		refreshCount = 0 ;
		launchNextWS(WS_STARTING) ;
	}

	@Override
	public int getRefreshToCount() {
		return 1;
	}

	@Override
	public ImageView getRefreshView() {
		return refreshAnimation;
	}
}
