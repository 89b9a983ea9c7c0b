/*
 * Registers each screen with the shared audio observer while the screen is resumed, and turns
 * every player callback into a rebuild of the action bar menu. The menu build is also where the
 * shortcut icon is chosen, from the observer's current state. Subclasses only supply their layout
 * and a tag.
 */
package com.talviren.radio.lemouv.android.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talviren.radio.android.application.AudioStateObserver;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.backoffice.services.AudioControler;
import com.talviren.radio.lemouv.android.backoffice.services.IAudioControler;
import com.talviren.radio.lemouv.android.ui.MainActivity;

/**
 * A screen with the player shortcut in the action bar: its icon follows the audio state, which
 * the screen hears under its TAG while it is resumed, and a tap opens the player.
 */
public abstract class FragmentWithPlayer extends Fragment implements IAudioControler {

    public abstract String getTAG();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, Android never calls onCreateOptionsMenu for the fragment, and the
        // shortcut would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration and removal both go by getTAG(), so a subclass must return the same value
        // each time. Two screens with one tag would share an entry in the observer.
        AudioStateObserver.getInstance().addToObserver(this, getTAG());
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioStateObserver.getInstance().removeFromObserver(getTAG());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.player_shortcut, menu);
        // Only PLAYER_STATE_PLAY shows the playing icon. Paused, stopped, preparing and error
        // states all show the stopped one.
        boolean playing = AudioStateObserver.getInstance().getAudioState() == AudioControler.PLAYER_STATE_PLAY;
        menu.findItem(R.id.action_player).setIcon(playing ? R.drawable.ic_player_playing : R.drawable.ic_player_stopped);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_player) {
            ((MainActivity) getActivity()).moveToPlayerFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onAudioStateChange() {
        // Callbacks can arrive after the fragment has left its activity, and then there is no menu
        // to refresh.
        if (getActivity() != null) {
            // Rebuilding the menu calls onCreateOptionsMenu again, which picks the icon from the
            // new state.
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Every player event goes through the same refresh, since the icon is worked out from the
     * observer's state, not from which event came.
     */
    @Override
    public void onPlayerPause() {
        onAudioStateChange();
    }

    @Override
    public void onPlayerPlay() {
        onAudioStateChange();
    }

    @Override
    public void onPlayerStop() {
        onAudioStateChange();
    }

    @Override
    public void onPlayerError() {
        onAudioStateChange();
    }

    @Override
    public void onPlayerPrepare() {
        onAudioStateChange();
    }
}
