package com.talviren.radio.lemouv.android.backoffice.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talviren.radio.android.application.AudioStateObserver;

/**
 * Relance la lecture lorsque le réseau est disponible.
 */
public class NetworkControler extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // A null active network means no connectivity, so no retry is attempted.
	    if (activeNetwork != null) { // connected to the internet
	        // Only idle or error states trigger a retry, so a stopped, paused or playing stream is
	        // left as is.
	        if(AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_IDLE || 
	        		AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_ERROR ){
	        	//On tente de reprendre la lecture si rien en cours ou erreur
	        	AudioControler.getInstance(context).askPlay();
	        }
	    }
	}

	private static final String TAG = "NetworkControler";
}
