/*
 * Singleton that turns play and stop requests into calls on the bound AudioService. askPlay reads
 * the selected stream from Preferences. If no service is connected yet, it binds with
 * BIND_AUTO_CREATE, and playback starts later in onServiceConnected through onAudioBinded using
 * the stored fluxUrl. Otherwise it calls the service directly, first stopping the old stream when
 * the selection changed. askStop uses the connected service or binds briefly just to stop, and
 * release unbinds and drops the singleton. Playback state is published by the service to
 * AudioStateObserver using the codes declared here.
 */
package com.talviren.radio.lemouv.android.backoffice.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.exoplayer.ExoPlayer;
import com.talviren.radio.android.backoffice.entities.Preferences;

/**
 * Gestionnaire du Stop / Go / Play / Pause.
 */
public class AudioControler implements IAudioControler {

	/**
	 * These codes are written to AudioStateObserver by AudioService and read by NetworkControler,
	 * which retries playback on IDLE or ERROR.
	 */
	public static final int PLAYER_STATE_ERROR = -1;
	public static final int PLAYER_STATE_IDLE = 0;
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_PAUSE = 2;
	public static final int PLAYER_STATE_STOP = 3;

	private Context context;

	private static AudioControler _instance = null;
	private static final String TAG = "AudioControler";

	private AudioControler(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later arguments are ignored until release clears the
	 * instance.
	 */
	public static AudioControler getInstance(Context context) {

		if (_instance == null) {
			_instance = new AudioControler(context);
		}
		return _instance;

	}

	/**
	 * 
	 * @return true si un flux est sélectionné, false sinon
	 */
	public boolean askPlay() {
		// Starts false and is set true only when the stored stream differs from the one now
		// selected in Preferences.
		boolean fluxChanged = false;
		// On the first call fluxUrl is filled from Preferences, so the comparison below finds no
		// change.
		if (this.fluxUrl == null) {
			this.fluxUrl = Preferences.getSelectedStream(this.context);
		}

		if (this.fluxUrl != null) {
			// Example: fluxUrl holds stream A and the user now selects B, so fluxChanged becomes
			// true and fluxUrl becomes B.
			if (!fluxUrl.equals(Preferences.getSelectedStream(this.context))) {
				fluxChanged = true;
			}
			this.fluxUrl = Preferences.getSelectedStream(this.context);

			if(audioService == null){
				Intent intent = new Intent(this.context, AudioService.class);
				// The stream is not started here; onServiceConnected calls onAudioBinded, which
				// plays whatever fluxUrl holds at that moment.
				bound = this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else{
				// prepareChangeFlux stops the current stream without giving up audio focus before
				// the new URL is started.
				if(fluxChanged)
					audioService.prepareChangeFlux();
				audioService.startMediaPlayer(this.fluxUrl);	
			}
			// The return value is therefore true whenever a stream is selected, changed or not,
			// and false only when Preferences returns null.
			fluxChanged = true;

		}
		
		return fluxChanged;
	}

	public void askPause() {
		audioService.pauseMediaPlayer();
	}

	public void askStop() {
		askStop(true);
	}

	/**
	 * With reboot false and no bound service, nothing happens; with reboot true the service is
	 * bound just to stop it, then let go.
	 */
	public void askStop(boolean reboot){
		if(audioService == null){
			
			if(reboot ){
				Intent intent = new Intent(this.context, AudioService.class);
				ServiceConnection sc = new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						AudioService.ServiceBinder binder = (AudioService.ServiceBinder) service;
						// Passing false clears autoRestart and abandons audio focus; unbinding
						// right after ends this one-off connection.
						binder.getService().stopMediaPlayer(false);
						context.unbindService(this);
					}
				};
				this.context.bindService(intent, sc, Context.BIND_AUTO_CREATE);		
			}
			
		}
		else{
			// Passing false here likewise clears autoRestart and abandons audio focus.
			audioService.stopMediaPlayer(false);
		}
	}
	
	/**
	 * Unbinds when askPlay bound the service, even before it connected, then drops the instance
	 * so the next getInstance builds a fresh one.
	 */
	public static void release(){
		if(_instance != null){
			// bound holds the result of askPlay's bindService, so this is skipped if askPlay never
			// bound.
			if(_instance.bound && _instance.context != null)
				_instance.context.unbindService(_instance.serviceConnection);
			_instance= null;
		}
	}
			
	public boolean isPlaying() {
		// STATE_READY means ExoPlayer can play at once; buffering, idle and ended all count as not
		// playing.
		return audioService != null && audioService.exoPlayer != null && audioService.exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY;
	}

	/**
	 * Last stream handed to the service; package-private and compared against Preferences on each
	 * askPlay.
	 */
	String fluxUrl = null;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioService.ServiceBinder binder = (AudioService.ServiceBinder) service;
			// audioService stays null until this callback, and the empty onServiceDisconnected
			// leaves it set afterwards.
			audioService = binder.getService();
			onAudioBinded();
		}
	}; 
	
	private AudioService audioService; 
	private boolean bound;
	
	@Override
	public void onPlayerPause() {
	}

	@Override
	public void onPlayerPlay() {
	}

	@Override
	public void onPlayerStop() {
		// Unbinds the connection that askPlay made.
		context.unbindService(serviceConnection);
	}

	@Override
	public void onPlayerError() {
	}

	@Override
	public void onPlayerPrepare() {
	}

	private void onAudioBinded() {
		
		// Uses fluxUrl as set by the askPlay call that triggered the bind.
		audioService.startMediaPlayer(this.fluxUrl);
	}
}
