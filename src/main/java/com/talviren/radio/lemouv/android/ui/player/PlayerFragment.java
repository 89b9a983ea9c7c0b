/*
 * Shows the live player screen for two audio streams, a main one and an alternative one chosen by
 * isAlternative. It shows the current show and song, the play state and a stream-quality toggle.
 * onCreateView binds the views and registers with AudioStateObserver; onResume starts the uiLooper
 * poll.
 * The poll calls getCurrentEmission, whose response fills currentProgram, redraws the screen and
 * sets nextRefreshTime, which decides when the loop runs next. Player callbacks from
 * IAudioControler go through onAudioControlerChange, which keeps the play, wait and stop buttons
 * in step with the audio state, on the main thread.
 */
package com.talviren.radio.lemouv.android.ui.player;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.android.application.CustomApplication;
import com.talviren.radio.android.backoffice.entities.Current;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.android.backoffice.webservices.CurrentWS;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.backoffice.services.IAudioControler;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;
import com.talviren.radio.lemouv.android.utilities.DebugUtilities;
import com.talviren.radio.lemouv.android.utilities.UiUtilities;
import com.talviren.radio.lemouv.android.utilities.XitiUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class PlayerFragment extends Fragment implements IAudioControler {
	static final String TAG = "PlayerFragment";

	/**
	 * Fallback wait before polling again when the current song gives no end time; setNextRefresh
	 * still caps it at the show's end.
	 */
	static long defaultRefreshDelay = 15 * 1000; // 15s in milliseconds

	private static final String XitiTagLeMouvXTra = "Player::Mouv-Xtra::Mouv-Xtra::Mouv-Xtra";
	private static final String XitiTagLeMouv = "Player::Mouv::Mouv::Mouv";
	private static final String XitiTagShareLeMouvXTra = "Player::Mouv-Xtra::Partage::Partage";
	private static final String XitiTagShareLeMouv = "Player::Mouv::Partage::Partage";

	public static final String FLOW_LEMOUV = "lemouv";
	public static final String FLOW_XTRA = "xtra";
	public final static String AUTO_START = "autoStart";

	/**
	 * The first placeholder gets the quality word and the second gets the same word again, as
	 * filled in by setHighQuality.
	 */
	static final String xitiTagEcouteQualite = "Reglages::Ecoute_Qualite::%s::%s";

	RelativeLayout coverLayout;
	View coverLayoutBottomMargin;
	NetworkImageView coverView;
	TextView songTitle;
	TextView songArtist;
	ImageView shareButtonMouv;
	ImageView shareButtonXtra;
	LinearLayout controlerLayout;
	NetworkImageView controlerSpeakerPhoto;
	TextView emissionTitle;
	TextView emissionSpeakerName;
	View separator1;
	LinearLayout alternativeLayout;
	TextView alternativeText;
	TextView alternativeButton;
	ProgressBar emissionProgress;
	TextView emissionStartHour;
	TextView emissionEndHour;
	ImageView xtraPhoto;
	ImageView playButton;
	ImageView waitButton;
	ImageView stopButton;
	View bottom;

	ImageButton qualityButton;

	/**
	 * Picks the stream: false is the main stream ("mouv"), true is the alternative ("xtra"). It
	 * selects the web service endpoint, the layout and the share text.
	 */
	boolean isAlternative = false;

	Current currentProgram;

	AudioControler audioControler;

	/**
	 * Epoch time in milliseconds at which the screen should be polled next. It stays at -1 until
	 * the first response, so the loop uses its 2 s default until then.
	 */
	long nextRefreshTime = -1;

	Handler uiHandler = new Handler();
	/**
	 * Set in onStart and onResume, cleared in onPause. Once uiLooper sees false it stops posting
	 * itself.
	 */
	boolean doRefreshUI = false;
	/**
	 * Polls the current show, then posts itself again. It waits until nextRefreshTime when that is
	 * more than 500 ms away, and otherwise 2 s. Example: if the song ends 60 s from now, the next
	 * run is in 60 s; if the end is 300 ms away or already past, it is in 2 s.
	 */
	Runnable uiLooper = new Runnable() {
		@Override
		public void run() {
			// Drops any pending copy of this runnable, so a run from onResume and a self-post never
			// stack into two loops.
			uiHandler.removeCallbacks(uiLooper);
			if (doRefreshUI) {
				getCurrentEmission();
				long timeToRefresh = 2000; // 2s
				if (nextRefreshTime > new Date().getTime() + 500) { // 500 ms
					timeToRefresh = nextRefreshTime - new Date().getTime();
				}
				uiHandler.postDelayed(uiLooper, timeToRefresh);
			}
		}
	};

	RotateAnimation rotateAnimation;

	public PlayerFragment() {
	}

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		final View view = inflater.inflate(R.layout.fragment_player, container, false);

		// Writes "mouv" as the stored stream when the fragment is opened on the main stream, so
		// the stored preference matches isAlternative.
		if (!isAlternative) {
			switchToMain();
		}

		// Spins the wait icon around its own centre, once every 800 ms, with no end.
		rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(800);
		qualityButton = (ImageButton) view.findViewById(R.id.quality_button);
		qualityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickQualityButton(v);
			}
		});
		coverLayout = (RelativeLayout) view.findViewById(R.id.player_coverLayout);
		coverLayoutBottomMargin = view.findViewById(R.id.player_coverLayoutBottomMargin);
		coverView = (NetworkImageView) view.findViewById(R.id.player_coverView);
		songTitle = (TextView) view.findViewById(R.id.player_songTitle);
		songArtist = (TextView) view.findViewById(R.id.player_songArtist);
		shareButtonMouv = (ImageView) view.findViewById(R.id.player_shareButtonMouv);
		shareButtonXtra = (ImageView) view.findViewById(R.id.player_shareButtonXtra);
		controlerLayout = (LinearLayout) view.findViewById(R.id.player_controlerLayout);
		controlerSpeakerPhoto = (NetworkImageView) view.findViewById(R.id.player_controlerSpeakerPhoto);
		emissionTitle = (TextView) view.findViewById(R.id.player_emissionTitle);
		emissionSpeakerName = (TextView) view.findViewById(R.id.player_emissionSpeakerName);
		separator1 = view.findViewById(R.id.player_separator1);
		alternativeLayout = (LinearLayout) view.findViewById(R.id.player_alternativeLayout);
		alternativeText = (TextView) view.findViewById(R.id.player_alternativeText);
		alternativeButton = (TextView) view.findViewById(R.id.player_alternativeButton);
		emissionProgress = (ProgressBar) view.findViewById(R.id.player_emissionProgress);
		emissionStartHour = (TextView) view.findViewById(R.id.player_emissionStartHour);
		emissionEndHour = (TextView) view.findViewById(R.id.player_emissionEndHour);
		xtraPhoto = (ImageView) view.findViewById(R.id.player_xtraPhoto);
		playButton = (ImageView) view.findViewById(R.id.player_controlerPlayButton);
		waitButton = (ImageView) view.findViewById(R.id.player_controlerWaitButton);
		stopButton = (ImageView) view.findViewById(R.id.player_controlerStopButton);
		bottom = view.findViewById(R.id.player_bottonArea);

		Drawable d = getResources().getDrawable(R.drawable.custom_progress_bar);

		emissionProgress.setProgressDrawable(d);

		// Registers for audio state callbacks only after every view is bound, because the
		// callbacks and onAudioControlerChange below touch the buttons.
		AudioStateObserver.getInstance().addToObserver(this, TAG);

		// update UI
		onAudioControlerChange();

		if (audioControler == null) {
			audioControler = AudioControler.getInstance(getActivity().getApplicationContext());
		}

		if (AudioStateObserver.getInstance().getAudioState() != AudioControler.PLAYER_STATE_PLAY) {
			audioControler.askPlay();
		}

		shareButtonMouv.setOnClickListener(shareOnClickListener);
		shareButtonXtra.setOnClickListener(shareOnClickListener);

		playButton.setOnClickListener(playOnClickListener);
		// Play and stop share one listener: the audio state, not the button pressed, decides
		// between play and stop.
		stopButton.setOnClickListener(playOnClickListener);

		alternativeButton.setOnClickListener(alternativeOnClickListener);

		bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).closeCurrentFragment();
			}
		});

		UiUtilities.setTypoDINProBlack(getActivity(), emissionTitle);
		UiUtilities.setTypoDINProBold(getActivity(), songTitle);
		UiUtilities.setTypoDINProReg(getActivity(), songArtist, emissionSpeakerName, alternativeText);

		setHasOptionsMenu(true);

		Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.couv);
		// Shows a bundled cover until a song image URL arrives in updateCurrentEmission.
		setCover(defaultBitmap);

		// Applies the stream-specific layout and the quality icon, sends the page tag and fetches
		// the current show right away.
		onFluxChange();

		return view;
	}

	public void onStart() {
		super.onStart();
		doRefreshUI = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setActionBarForModal();
		// The first poll, and the first after onPause ended the loop, runs 200 ms later; after that
		// uiLooper schedules itself.
		doRefreshUI = true;
		uiHandler.postDelayed(uiLooper, 200);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AudioStateObserver.getInstance().removeFromObserver(TAG);
	}

	public void onPause() {
		super.onPause();
		doRefreshUI = false;
	}

	void getCurrentEmission() {
		// Asks for the current show of the selected stream. A successful response replaces
		// currentProgram and redraws through updateCurrentEmission.
		CurrentWS currentWS = new CurrentWS(getActivity());

		Response.Listener<String> onLoad = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				currentProgram = Current.createFromJson(response);
				updateCurrentEmission();
			}
		};
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		if (isAlternative) {
			currentWS.getCurrentXtraEmission(onLoad, onError);
		} else {
			currentWS.getCurrentEmission(onLoad, onError);
		}
	}

	/**
	 * Sets nextRefreshTime to the earliest of the song end and the show end. With no song end, it
	 * uses now plus defaultRefreshDelay, capped by the show end. Example: the song ends in 90 s
	 * and the show in 30 min, so the next poll is at the song end. With no song end and the show
	 * ending in 10 s, it is the show end.
	 */
	private void setNextRefresh() {
		long nextRefreshMusic = Long.MAX_VALUE;
		long nextRefreshEmission = Long.MAX_VALUE;

		if (currentProgram == null) {
			nextRefreshMusic = new Date().getTime() + defaultRefreshDelay;
		} else {

			if (currentProgram.song != null && currentProgram.song.endTime != null) {
				nextRefreshMusic = currentProgram.song.endTime.getTime();
			}

			if (currentProgram.emission != null && currentProgram.emission.endTime != null) {
				nextRefreshEmission = currentProgram.emission.endTime.getTime();
			}

			if (nextRefreshMusic == Long.MAX_VALUE) {
				nextRefreshMusic = new Date().getTime() + defaultRefreshDelay;
				nextRefreshMusic = Math.min(nextRefreshMusic, nextRefreshEmission);
			} else {
				nextRefreshMusic = Math.min(nextRefreshMusic, nextRefreshEmission);
			}
		}
		nextRefreshTime = nextRefreshMusic;
	}

	protected void updateCurrentEmission() {
		if (currentProgram != null) {

			if (currentProgram.emission != null) {
				// In the alternative stream the title comes from onFluxChange and the speaker
				// views are hidden there, so only the main stream writes show text and speaker
				// photo here.
				if (!isAlternative) {
					emissionTitle.setText(currentProgram.emission.titre);
					emissionSpeakerName.setText(currentProgram.emission.speaker);

					xtraPhoto.setVisibility(View.GONE);
					controlerSpeakerPhoto.setVisibility(View.VISIBLE);

					UiUtilities.setNetworkImageUrl(controlerSpeakerPhoto, currentProgram.emission.visuel);
				}

				// Start and end hours are shown for both streams as 24-hour "HH:mm".
				SimpleDateFormat formater = new SimpleDateFormat("HH:mm", Locale.getDefault());
				emissionStartHour.setText(formater.format(currentProgram.emission.startTime));
				emissionEndHour.setText(formater.format(currentProgram.emission.endTime));

				updateProgressBar();
			}

			if (currentProgram.song != null) {
				songTitle.setText(currentProgram.song.titre);
				songArtist.setText(currentProgram.song.interpreteMorceau);
				// Prefers the medium image and falls back to the small one. With neither, the
				// previous cover stays.
				if (currentProgram.song.visuelMedium != null) {
					UiUtilities.setNetworkImageUrl(coverView, currentProgram.song.visuelMedium);
				} else if (currentProgram.song.visuelSmall != null) {
					UiUtilities.setNetworkImageUrl(coverView, currentProgram.song.visuelSmall);
				}
			}

			// Runs after every successful parse, so the loop's next delay always follows the
			// latest response.
			setNextRefresh();
		}
	}

	/**
	 * Uses show length as the bar maximum and time elapsed as the progress, both in milliseconds.
	 * Example: a show from 10:00 to 12:00 gives a max of 7,200,000; at 11:00 progress is
	 * 3,600,000, so the bar is half full.
	 */
	protected void updateProgressBar() {
		if (currentProgram != null && currentProgram.emission != null) {

			final int progressMaxValue = (int) (currentProgram.emission.endTime.getTime() - currentProgram.emission.startTime
					.getTime());
			final int progressCurrentValue = (int) (new Date().getTime() - currentProgram.emission.startTime.getTime());

			emissionProgress.setMax(progressMaxValue);
			emissionProgress.setProgress(progressCurrentValue);
		}
	}

	//
	// PLAYER STATE
	//
	void onAudioControlerChange() {
		// Player callbacks may arrive on another thread, and views can only be changed on the main
		// thread. If the fragment is detached, getActivity is null and the update is dropped.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			onAudioControlerChangeInternal();
		} else {
			if (getActivity() != null) {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAudioControlerChangeInternal();
					}
				});
			}
		}
	}

	void onAudioControlerChangeInternal() {

		// The idle state is the one reported while preparing.
		if (AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY) {
			try {
				playButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.VISIBLE);
				waitButton.setVisibility(View.GONE);
				waitButton.setAnimation(null);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		} else if (AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_IDLE) {
			try {
				waitButton.setVisibility(View.VISIBLE);
				playButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				// Starts the rotation on a later pass of the main thread's message loop, after the
				// visibility change above.
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						waitButton.startAnimation(rotateAnimation);
					}
				});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}

		} else {
			try {
				playButton.setVisibility(View.VISIBLE);
				waitButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.GONE);
				waitButton.setAnimation(null);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	//
	// HIGH QUALITY FLUX
	//

	void onFluxChange() {
		// The quality icon reflects the stored "quality" preference, not the player.
		qualityButton.setImageResource(isHighQuality() ? R.drawable.picto_hd : R.drawable.picto_hd_disabled);

		if (isAlternative) {
			coverLayout.setVisibility(View.VISIBLE);
			// The alternative layout invites the listener back to the main stream and shows its
			// own photo instead of the speaker's.
			alternativeText.setText(Html.fromHtml(getString(R.string.le_mouv_la_radio_choc)));
			alternativeButton.setText(getString(R.string.ecouter_le_mouv));

			xtraPhoto.setVisibility(View.VISIBLE);
			shareButtonXtra.setVisibility(View.GONE);
			shareButtonMouv.setVisibility(View.VISIBLE);

			controlerSpeakerPhoto.setVisibility(View.GONE);
			emissionProgress.setVisibility(View.VISIBLE);
			emissionStartHour.setVisibility(View.VISIBLE);
			emissionEndHour.setVisibility(View.VISIBLE);

			emissionTitle.setText(R.string.le_mouv_xtra);

			XitiUtilities.getInstance(getActivity()).doTag(XitiTagLeMouvXTra);

			getCurrentEmission();
		} else {
			coverLayout.setVisibility(View.VISIBLE);

			emissionProgress.setVisibility(View.VISIBLE);
			emissionStartHour.setVisibility(View.VISIBLE);
			emissionEndHour.setVisibility(View.VISIBLE);

			shareButtonXtra.setVisibility(View.GONE);
			shareButtonMouv.setVisibility(View.VISIBLE);
			alternativeText.setText(Html.fromHtml(getString(R.string.le_flux_alternatif)));
			alternativeButton.setText(getString(R.string.ecouter_le_mouv_xtra));

			XitiUtilities.getInstance(getActivity()).doTag(XitiTagLeMouv);

			getCurrentEmission();
		}
	}

	void setCover(Bitmap cover) {

		coverView.setImageBitmap(cover);
	}

	ProgressDialog progressDialog;

	/**
	 * Shown while the player prepares and dismissed on play or error. It cannot be cancelled by
	 * the user.
	 */
	void showProgressDialog() {
		if (getActivity() != null) {
			progressDialog = new ProgressDialog(getActivity(), R.style.transparentProgressDialog);
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.show();
		}
	}

	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	//
	// FLUX
	//

	private void switchToAlternative() {
		Preferences.setPrefValue(getActivity(), "selectedstream", "xtra");
	}

	private void switchToMain() {
		Preferences.setPrefValue(getActivity(), "selectedstream", "mouv");
	}

	/**
	 * Sets isAlternative only after switchToStream has compared the stored stream. A screen
	 * already shown is redrawn for the stream; one still to be made draws it in onCreateView.
	 */
	public void switchToAlternative(Context context, boolean autoStart) {
		switchToStream(context, "xtra", autoStart);
		isAlternative = true;
		if (getView() != null) {
			onFluxChange();
		}
	}

	public void switchToMain(Context context, boolean autoStart) {
		switchToStream(context, "mouv", autoStart);
		isAlternative = false;
		if (getView() != null) {
			onFluxChange();
		}
	}

	/**
	 * A reload is needed when the stored stream is missing or differs from the one asked for. Only
	 * then is the preference written. With autostart, play is requested if the stream changed or
	 * nothing is streaming. Example: stored "mouv" and switchToMain(ctx, true) does nothing while
	 * streaming, but asks to play while stopped.
	 */
	private void switchToStream(Context context, String stream, boolean autostart) {
		if (audioControler == null) {
			audioControler = AudioControler.getInstance(context);
		}

		boolean reloadFlux = true;
		String prefFlux = Preferences.getStringPreference(context, "selectedstream", null);
		if (prefFlux != null) {
			if (prefFlux.equals(stream)) {
				reloadFlux = false;
			}
		}

		if (reloadFlux || autostart) {
			if (reloadFlux) {
				Preferences.setPrefValue(context, "selectedstream", stream);
			}
			if (autostart) {
				if (reloadFlux || AudioStateObserver.getInstance().getAudioState() != AudioControler.PLAYER_STATE_PLAY) {
					if (audioControler.askPlay()) {
						XitiUtilities.getInstance(context).askDoAudioPlay();
					}
				}
			}
		}
	}

	//
	// IAUDIO CONTROLER
	//
	@Override
	public void onPlayerStop() {
		onAudioControlerChange();
	}

	@Override
	public void onPlayerPlay() {
		dismissProgressDialog();
		onAudioControlerChange();
	}

	@Override
	public void onPlayerError() {
		dismissProgressDialog();
		onAudioControlerChange();
	}

	@Override
	public void onPlayerPause() {
		onAudioControlerChange();
	}

	@Override
	public void onPlayerPrepare() {
		// Every player event also redraws the buttons; only prepare, play and error touch the
		// progress dialog.
		showProgressDialog();
		onAudioControlerChange();
	}

	public void addIAudioControler(IAudioControler controler) {
	}

	View.OnClickListener shareOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Alternative sharing puts the artist into the text. With no program, song or artist,
			// nothing is shared, but the share tag is still sent.
			if (isAlternative) {
				String text = getString(R.string.jecoute_le_xtra);
				if (currentProgram != null) {
					if (currentProgram.song != null) {
						if (currentProgram.song.interpreteMorceau != null) {
							text = String.format(text, currentProgram.song.interpreteMorceau);
							CommonUtilities.shareContent(getActivity(), text);
						}
					}
				}
				XitiUtilities.getInstance(getActivity()).doActionTag(XitiTagShareLeMouvXTra);
			} else {
				CommonUtilities.shareContent(getActivity(), getString(R.string.jecoute_le_direct));
				XitiUtilities.getInstance(getActivity()).doActionTag(XitiTagShareLeMouv);
			}
		}
	};

	View.OnClickListener playOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DebugUtilities.debug(TAG, "##### state:" + AudioStateObserver.getInstance().getAudioState());
			if (AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY) {
				audioControler.askStop();

				XitiUtilities.getInstance(getActivity()).askDoAudioStop();
			} else {
				audioControler.askPlay();
				XitiUtilities.getInstance(getActivity()).askDoAudioPlay();
			}
		}
	};

	View.OnClickListener alternativeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the stream and stores it. Play is requested again only while streaming, so a
			// stopped player just changes its selection. onFluxChange then redraws the layout and
			// fetches the new stream's show.
			isAlternative = !isAlternative;
			if (isAlternative) {
				switchToAlternative();
			} else {
				switchToMain();
			}

			if (AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY) {
				if (audioControler.askPlay()) {
					XitiUtilities.getInstance(getActivity()).askDoAudioPlay();
				}
			}
			onFluxChange();
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.player, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.action_close:
			((MainActivity) getActivity()).closeCurrentFragment();
			handled = true;

			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	/**
	 * Reads the app-wide "quality" preference, where "standard" is the default and only "high"
	 * counts as high quality.
	 */
	public static boolean isHighQuality() {
		Context ctx = CustomApplication.getInstance();
		String qualRef = Preferences.getStringPreference(ctx, "quality", "standard");
		return qualRef.equals("high");
	}

	/**
	 * Stores the choice, sends a settings tag with "haute" or "standard" in both placeholders,
	 * then asks the shared controller to play.
	 */
	public static void setHighQuality(boolean isHigh) {
		Context ctx = CustomApplication.getInstance();
		Preferences.setPrefValue(ctx, "quality", isHigh ? "high" : "standard");

		String quality = isHigh ? "haute" : "standard";

		XitiUtilities.getInstance(ctx).doActionTag(String.format(xitiTagEcouteQualite, quality, quality));

		AudioControler.getInstance(ctx).askPlay();
	}

	public void onClickQualityButton(View v) {
		boolean isHigh = isHighQuality();
		setHighQuality(!isHigh);

		// isHigh holds the value from before the toggle, so the icon is inverted from it to match
		// the new setting without reading the preference again.
		qualityButton.setImageResource(isHigh ? R.drawable.picto_hd_disabled : R.drawable.picto_hd);
	}
}
