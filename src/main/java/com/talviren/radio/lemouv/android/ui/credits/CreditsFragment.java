/*
 * Shows the static credits layout with the player shortcut from FragmentWithPlayer, and switches
 * the action bar to its modal look each time the screen resumes.
 */
package com.talviren.radio.lemouv.android.ui.credits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.common.FragmentWithPlayer;

public class CreditsFragment extends FragmentWithPlayer {

    /**
     * The key under which the audio observer holds this screen.
     */
    private static final String TAG = "CreditsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_credits, container, false);
    }

    @Override
    public void onResume() {
        // super runs first so the screen is registered with the audio observer before the action
        // bar changes.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarForModal();
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
