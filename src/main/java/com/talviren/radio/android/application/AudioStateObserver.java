package com.talviren.radio.android.application;

import com.talviren.radio.lemouv.android.backoffice.services.IAudioControler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AudioStateObserver {
    private static AudioStateObserver _instance;
    private static final String TAG = "AudioStateObserver";
    /**
     * Starts at 3, so the observer reads as stopped until the first setAudioState call.
     */
    private int audioState = 3;
    private HashMap<String, IAudioControler> observers;

    private AudioStateObserver() {
    }

    public static AudioStateObserver getInstance() {
        if (_instance == null) {
            _instance = new AudioStateObserver();
        }
        return _instance;
    }

    public void setAudioState(int state) {
        this.audioState = state;
        // Every call notifies all observers, even when the state is unchanged.
        broadcastAudioState();
    }

    public int getAudioState() {
        return this.audioState;
    }

    public void addToObserver(IAudioControler controler, String tag) {
        if (this.observers == null) {
            this.observers = new HashMap<>();
        }
        // Observers are keyed by tag, so registering again with the same tag replaces the earlier
        // controller.
        this.observers.put(tag, controler);
    }

    private void broadcastAudioState() {
        // Nothing is registered until the first addToObserver call creates the map.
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
        // Maps the state code to a callback: 0 prepare, 1 play, 2 pause, 3 stop; any other value,
        // including negatives, is reported as an error.
        switch (state) {
            case 0:
                controler.onPlayerPrepare();
                return;
            case 1:
                controler.onPlayerPlay();
                return;
            case 2:
                controler.onPlayerPause();
                return;
            case 3:
                controler.onPlayerStop();
                return;
            default:
                controler.onPlayerError();
                return;
        }
    }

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
