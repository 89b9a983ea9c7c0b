/*
 * Keeps a single player state for the whole app and pushes it to registered listeners. Callers get
 * the shared instance through getInstance, register IAudioControler listeners under string tags,
 * then call setAudioState, which stores the value and invokes the matching callback on every
 * registered listener. Listeners are keyed by tag, so a tag used twice keeps only the latest
 * listener.
 */
package com.talviren.radio.android.application;

import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.backoffice.services.IAudioControler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AudioStateObserver {
    private static AudioStateObserver _instance;
    private static final String TAG = "AudioStateObserver";
    /**
     * Starts stopped, so the observer reads as stopped until the first setAudioState call.
     */
    private int audioState = AudioControler.PLAYER_STATE_STOP;
    private HashMap<String, IAudioControler> observers;

    private AudioStateObserver() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AudioStateObserver getInstance() {
        if (_instance == null) {
            _instance = new AudioStateObserver();
        }
        return _instance;
    }

    /**
     * Listeners are notified even when the new state equals the current one, so setting the same
     * value again repeats the callback.
     */
    public void setAudioState(int state) {
        this.audioState = state;
        broadcastAudioState();
    }

    public int getAudioState() {
        return this.audioState;
    }

    /**
     * The map is created on the first registration. HashMap does not fix the order in which
     * listeners are later notified.
     */
    public void addToObserver(IAudioControler controler, String tag) {
        if (this.observers == null) {
            this.observers = new HashMap<>();
        }
        this.observers.put(tag, controler);
    }

    private void broadcastAudioState() {
        // Before any registration the map is still null, so there is no one to notify.
        if (this.observers == null) {
            return;
        }
        Iterator<Map.Entry<String, IAudioControler>> it = this.observers.entrySet().iterator();
        while (it.hasNext()) {
            sendState(it.next().getValue());
        }
    }

    private void sendState(IAudioControler controler) {
        int state = getAudioState();
        // Maps the state to a callback: idle is reported as prepare; any other value, including
        // the error state, is reported as an error.
        switch (state) {
            case AudioControler.PLAYER_STATE_IDLE:
                controler.onPlayerPrepare();
                return;
            case AudioControler.PLAYER_STATE_PLAY:
                controler.onPlayerPlay();
                return;
            case AudioControler.PLAYER_STATE_PAUSE:
                controler.onPlayerPause();
                return;
            case AudioControler.PLAYER_STATE_STOP:
                controler.onPlayerStop();
                return;
            default:
                controler.onPlayerError();
                return;
        }
    }

    /**
     * An unknown tag, or no registrations at all, leaves everything unchanged.
     */
    public void removeFromObserver(String tag) {
        if (this.observers != null) {
            this.observers.remove(tag);
        }
    }

    public void clearObservers() {
        if (this.observers != null) {
            this.observers.clear();
        }
    }
}
