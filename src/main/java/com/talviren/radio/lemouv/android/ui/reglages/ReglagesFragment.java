/*
 * Builds the settings screen with two switches: push notifications and auto-launch. The
 * notification switch mirrors the current Parse installation's "channels" list, where holding the
 * no-push channel means notifications are off. Toggling it sends an "enable_notifs" flag to A4S,
 * edits that list, and saves the installation in the background. The auto-launch switch is stored
 * in the app preferences under "autolaunch", and each change also sends a Xiti action tag.
 */
package com.talviren.radio.lemouv.android.ui.reglages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ad4screen.sdk.A4S;
import com.parse.ParseInstallation;
import com.talviren.radio.android.backoffice.entities.Preferences;
import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.common.FragmentWithPlayer;
import com.talviren.radio.lemouv.android.utilities.XitiUtilities;

import java.util.ArrayList;
import java.util.List;

public class ReglagesFragment extends FragmentWithPlayer {

	private static final String TAG = "ReglagesFragment";
	/**
	 * Both placeholders get the same word, so turning the switch on gives
	 * "Reglages::Ecoute_Demarrage::oui::oui".
	 */
	static final String xitiTagEcouteDemarrage = "Reglages::Ecoute_Demarrage::%s::%s";

	Switch autoLaunch;
	Switch notificationsSwitch;

	public ReglagesFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_reglages, container, false);

		autoLaunch = (Switch) view.findViewById(R.id.reglage_autoLaunchSwitch);
		notificationsSwitch = (Switch) view.findViewById(R.id.reglage_notificationsSwitch);

		//Default state
		final ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
		final List<String> channels = parseInstallation.getList("channels");
		final String noPushChannel = getString(R.string.nopush_parse_channel);
		// Checked when the list is missing or lacks the no-push channel, e.g. ["global"] is on and
		// ["global", no-push] is off. It is set before the listener is attached, so restoring the
		// state here writes nothing back.
		notificationsSwitch.setChecked((channels == null) || (! channels.contains(noPushChannel)));
		notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning notifications on removes the no-push channel and sends the "Y" flag;
				// turning them off sends "N".
				if (isChecked) {
					Bundle a4bUpdate = new Bundle();
					a4bUpdate.putString("enable_notifs", "Y");
					A4S.get(getContext()).updateDeviceInfo(a4bUpdate);

					List<String> channelsToRemove = new ArrayList<String>();
					channelsToRemove.add(noPushChannel);
					parseInstallation.removeAll("channels", channelsToRemove);
				} else {
					parseInstallation.addUnique("channels", noPushChannel);

					Bundle a4bUpdate = new Bundle();
					a4bUpdate.putString("enable_notifs", "N");
					A4S.get(getContext()).updateDeviceInfo(a4bUpdate);
				}
				// Runs after either branch, so the added or removed channel is persisted without
				// blocking the UI thread.
				parseInstallation.saveInBackground();
			}
		});

		autoLaunch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the switch rather than isChecked; the two hold the same value inside this
				// callback.
				Preferences.setPrefValue(getActivity(), "autolaunch", autoLaunch.isChecked());
                String oui_non = autoLaunch.isChecked() ? "oui" : "non";
				XitiUtilities.getInstance(getActivity()).doActionTag(String.format(xitiTagEcouteDemarrage, oui_non, oui_non));
			}
		});

		boolean autoLaunchPref = Preferences.getBoolPreference(getActivity(), "autolaunch", false);
		autoLaunch.setChecked(autoLaunchPref);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setActionBarForModal();
	}

	@Override
	public String getTAG() {
		return TAG;
	}
}
