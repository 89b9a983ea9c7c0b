/*
 * Bound service that streams an audio URL with ExoPlayer in the foreground, holding a Wi-Fi lock
 * and audio focus while it plays. startMediaPlayer first stops any current playback, then
 * initAudioService builds a fresh player for the given URL, or the last one if null. It also posts
 * the notification, acquires the lock and requests focus. State changes go to the
 * AudioStateObserver singleton using AudioControler's codes, from the ExoPlayer listener and from
 * the stop, pause and error paths. Losing focus while playing sets autoRestart so a later focus
 * gain restarts the previous URL. Clients reach the instance through ServiceBinder.
 */
package com.talviren.radio.lemouv.android.backoffice.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;

/**
 * Service de lecture audio.
 */
public class AudioService extends Service implements MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * 64 KiB segments times 256 gives a buffer limit of 16,777,216 bytes (16 MiB) for the sample
	 * source.
	 */
	private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
	private static final int BUFFER_SEGMENT_COUNT = 256;

	/**
	 * Package-private so AudioControler.isPlaying can read its state; null before the first start
	 * and after killMediaPlayer.
	 */
	ExoPlayer exoPlayer;
	Handler mainHandler;
	static final int NOTIFICATION_ID = 1972;
	/**
	 * Lets startMediaPlayer(null), used on focus gain, resume the same stream.
	 */
	private String mPreviousUrl;
	WifiManager.WifiLock wifiLock;
	
	IBinder binder = new ServiceBinder();

	int serviceStartMode = START_STICKY;
	static final String TAG = "AudioService";

	/**
	 * Set by each stopMediaPlayer call; when true, an AUDIOFOCUS_GAIN restarts playback and focus
	 * is kept.
	 */
	boolean autoRestart = false;
	/**
	 * Classe qui remonte le service lorsque l'on bind proprement.
	 *
	 */
	public class ServiceBinder extends Binder{
		public AudioService getService(){
			return AudioService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	ExoPlayer.Listener exoPlayerListener = new ExoPlayer.Listener() {
		
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// ExoPlayer states are mapped onto the shared observer: buffering is idle, ready is
			// play.
			switch (playbackState) {
			case ExoPlayer.STATE_BUFFERING:
				AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_IDLE);
				break;
			case ExoPlayer.STATE_READY:
				AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_PLAY);
				break;
			// Idle and ended states leave the observer's value unchanged.
			default:
				break;
			}

		}
		
		@Override
		public void onPlayerError(ExoPlaybackException error) {
			AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_ERROR);
		}
		
		@Override
		public void onPlayWhenReadyCommitted() {
			
		}
	};
	
	@Override
	public void onDestroy() {
		// Stopping with false abandons audio focus before the player is released.
		this.stopMediaPlayer(false);
		this.killMediaPlayer();
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Passing true keeps audio focus and arms autoRestart for the next focus gain.
		this.stopMediaPlayer(true);
		AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_ERROR);

		return false;
	}

	/**
	 * Lors d'un changement de focus, il faut agir en conséquence.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if(exoPlayer != null)
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS:
				// Permanent and transient losses are handled alike. Restart is armed only if the
				// player was READY; otherwise focus is abandoned. Example: a loss while buffering
				// gives false, so focus is given back and a later gain does nothing.
				this.stopMediaPlayer(exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				this.stopMediaPlayer(exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY);
				break;
			// Ducking is ignored, so playback continues at full volume.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				// The READY check avoids rebuilding a player that is already playing. The null URL
				// falls back to mPreviousUrl.
				if(this.autoRestart && exoPlayer.getPlaybackState() != ExoPlayer.STATE_READY)
					this.startMediaPlayer(null);
				break;
			}
	}
	
	/**
	 * Stops playback, releases the Wi-Fi lock and leaves the foreground, but keeps the player for
	 * reuse. Audio focus is given back unless a focus gain is to restart playback.
	 */
	public void stopMediaPlayer(boolean autoRestart){
		this.autoRestart = autoRestart;
		// The internal stop leaves the player object in place, so exoPlayer stays non-null for the
		// focus checks.
		this.stopMediaPLayerInternal();
		if (!autoRestart)
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_STOP);
	}
	
	public void killMediaPlayer(){
		if(this.exoPlayer != null)
			this.exoPlayer.release();
		// Nulling the field makes isPlaying report false and the focus handler skip its switch.
		this.exoPlayer = null;
	}
	
	public void prepareChangeFlux(){
		// Unlike stopMediaPlayer, this keeps audio focus and leaves autoRestart as it was.
		this.stopMediaPLayerInternal();
	}

	private void stopMediaPLayerInternal() {
		if(this.exoPlayer != null)
			this.exoPlayer.stop();
		if (this.wifiLock != null) {
			this.wifiLock.release();
			this.wifiLock = null;
		}
		AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_STOP);
		// true also removes the notification posted by initAudioService.
		this.stopForeground(true);
	}
	
	public void pauseMediaPlayer(){
		// Only the observer's state changes; the player is not paused here.
		AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_PAUSE);
	}

	public void startMediaPlayer(String url){
		// Stopping first releases the old Wi-Fi lock before initAudioService acquires a new one.
		this.stopMediaPLayerInternal();
		this.initAudioService(url);
	}
	
	
	private void initAudioService(String _url) {
		String url;
		
		if (_url != null)
			url = _url;
		else
			url = mPreviousUrl;
		
		// With no URL and no previous one, nothing is shown or acquired.
		if (url == null)
			return;
		mPreviousUrl = url;
		Log.d(TAG, String.format("Streaming %s", url)); 

		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),
                MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// This substring test only selects which notification title is shown.
		boolean isMoovExtra = url.contains("Mouvxtra");
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
        mBuilder.setTicker(getString(R.string.a_l_ecoute));
        mBuilder.setContentTitle(getString(isMoovExtra ? R.string.le_mouv_xtra_a_lecoute : R.string.le_mouv_a_lecoute));
        mBuilder.setContentText(getString(R.string.a_l_ecoute));
        mBuilder.setSmallIcon(R.drawable.rond_mouv);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_largeicon));
		mBuilder.setContentIntent(contentIntent);
		Notification notification = mBuilder.build();
		// The service goes to the foreground before the player is built, so a failure below still
		// leaves the notification up.
		this.startForeground(NOTIFICATION_ID, notification);
		

		try {
			// Any previous player is stopped and released before the field is replaced.
			if (this.exoPlayer != null) {
				this.exoPlayer.stop();
				this.exoPlayer.release();
			}

			if (mainHandler == null)
				mainHandler = new Handler();

			// Build the audio renderer.
			Allocator allocator = new DefaultAllocator(
					BUFFER_SEGMENT_SIZE);
			DefaultUriDataSource dataSource = new DefaultUriDataSource(
					getApplicationContext(), null, "Mouv");

			ExtractorSampleSource eSampleSource = new ExtractorSampleSource(
					Uri.parse(url), dataSource, allocator,
					BUFFER_SEGMENT_SIZE * BUFFER_SEGMENT_COUNT);

			MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(
					eSampleSource, MediaCodecSelector.DEFAULT);

			// One renderer slot, matching the single audio renderer passed to prepare.
			this.exoPlayer = ExoPlayer.Factory.newInstance(1);

			this.exoPlayer.addListener(this.exoPlayerListener);
			this.exoPlayer.prepare(audioRenderer);
			// Playback begins once enough is buffered; the listener reports IDLE while buffering,
			// then PLAY on READY.
			this.exoPlayer.setPlayWhenReady(true);
		} catch (Exception e) {
			// After an error here, execution still continues to the Wi-Fi lock and focus request
			// below.
			AudioStateObserver.getInstance().setAudioState(AudioControler.PLAYER_STATE_ERROR);
		}

		// A full Wi-Fi lock keeps the radio active during streaming; stopMediaPLayerInternal
		// releases it and clears the field.
		this.wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL, "LeMouv.audioService");
		this.wifiLock.acquire();
		
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 
		// Focus changes for the music stream come back to onAudioFocusChange on this service.
		am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, 
		             AudioManager.AUDIOFOCUS_GAIN);


	}

}
