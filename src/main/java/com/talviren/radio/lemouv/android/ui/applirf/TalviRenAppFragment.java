/*
 * Shows a fixed list of nine app entries and routes each tap to that app. A single shared click
 * listener maps the tapped view's id to a string resource holding a package name. If
 * CommonUtilities reports that package as installed, its launch intent is started; otherwise the
 * Play Store details page for it is opened. On resume, the fragment asks the hosting MainActivity
 * to set the modal action bar.
 */
package com.talviren.radio.lemouv.android.ui.applirf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.radio.lemouv.android.R;
import com.talviren.radio.lemouv.android.ui.MainActivity;
import com.talviren.radio.lemouv.android.ui.common.FragmentWithPlayer;
import com.talviren.radio.lemouv.android.utilities.CommonUtilities;

/**
 * Lists the Radio France apps; opens an installed one or its store page.
 */
public class TalviRenAppFragment extends FragmentWithPlayer {
    // Log
    private static final String TAG = "TalviRenAppFragment";

    // Item OCL
    View.OnClickListener itemOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String uriAndroid = null;
            // Any view id not listed leaves uriAndroid null, so the tap does nothing.
            switch (v.getId()) {
                case R.id.applis_talviren:
                    uriAndroid = getString(R.string.uri_radio_france);
                    break;
                case R.id.applis_franceinter:
                    uriAndroid = getString(R.string.uri_france_inter);
                    break;
                case R.id.applis_franceinfo:
                    uriAndroid = getString(R.string.uri_france_info);
                    break;
                case R.id.applis_francebleu:
                    uriAndroid = getString(R.string.uri_france_bleu);
                    break;
                case R.id.applis_franceculture:
                    uriAndroid = getString(R.string.uri_france_culture);
                    break;
                case R.id.applis_francemusique:
                    uriAndroid = getString(R.string.uri_france_musique);
                    break;
                case R.id.applis_radiofip:
                    uriAndroid = getString(R.string.uri_radio_fip);
                    break;
                case R.id.applis_francebleufootball:
                    uriAndroid = getString(R.string.uri_france_bleu_football);
                    break;
                case R.id.applis_milleEuros:
                    uriAndroid = getString(R.string.uri_mille_euros);
                    break;
            }

            // L'uri_android peut être null
            if (uriAndroid != null) {
                // The string resource is used as a package name, both for the installed check and
                // for the launch intent.
                if (CommonUtilities.isAppInstalled(getActivity(), uriAndroid)) {
                    startActivity(
                            getActivity().getPackageManager()
                                    .getLaunchIntentForPackage(uriAndroid));
                } else {
                    // The package name is appended as the id parameter of the Play Store details
                    // address, which ACTION_VIEW hands to whichever app handles it.
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + uriAndroid)));
                }
            }
        }
    };

    /*
     * ---------------------- LIFECYCLE ----------------------------
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bind views
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself. The view from super.onCreateView is discarded.
        View view = inflater.inflate(R.layout.fragment_applis, container, false);

        // TextView
        final TextView applisTalviRen = (TextView) view.findViewById(R.id.applis_talviren);
        final TextView applisFranceInter = (TextView) view.findViewById(R.id.applis_franceinter);
        final TextView applisFranceInfo = (TextView) view.findViewById(R.id.applis_franceinfo);
        final TextView applisFranceBleu = (TextView) view.findViewById(R.id.applis_francebleu);
        final TextView applisFranceCulture = (TextView) view.findViewById(R.id.applis_franceculture);
        final TextView applisFranceMusique = (TextView) view.findViewById(R.id.applis_francemusique);
        final TextView applisRadioFip = (TextView) view.findViewById(R.id.applis_radiofip);
        final TextView applisFranceBleuFootball = (TextView) view.findViewById(R.id.applis_francebleufootball);
        final TextView applisMilleEuros = (TextView) view.findViewById(R.id.applis_milleEuros);

        // All nine entries share one listener, which tells them apart only by view id, so a new
        // entry needs both a case in the switch and a line here.
        applisTalviRen.setOnClickListener(itemOnClick);
        applisFranceInter.setOnClickListener(itemOnClick);
        applisFranceInfo.setOnClickListener(itemOnClick);
        applisFranceBleu.setOnClickListener(itemOnClick);
        applisFranceCulture.setOnClickListener(itemOnClick);
        applisFranceMusique.setOnClickListener(itemOnClick);
        applisRadioFip.setOnClickListener(itemOnClick);
        applisFranceBleuFootball.setOnClickListener(itemOnClick);
        applisMilleEuros.setOnClickListener(itemOnClick);

        return view;
    }

    /**
     * The cast requires the fragment to be hosted by MainActivity; any other host throws
     * ClassCastException on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Adjust item in the ACTION BAR
        ((MainActivity) getActivity()).setActionBarForModal();
    }

    @Override
    public String getTAG() {
        return TAG;
    }

}
