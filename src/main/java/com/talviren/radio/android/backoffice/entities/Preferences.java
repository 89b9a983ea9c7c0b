package com.talviren.radio.android.backoffice.entities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talviren.radio.android.application.CustomApplication;

/**
 * The app's shared preferences. The stream addresses are stored by MainActivity.getFlow under
 * mouvhd, mouvstd, xtrahd and wtrastd; "selectedstream" (mouv or xtra) and "quality" (high or
 * standard) pick one of them.
 */
public class Preferences {

    private static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolPreference(Context context, String key, boolean defaultValue) {
        return get(context).getBoolean(key, defaultValue);
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    public static void setPrefValue(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void setPrefValue(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The stored address of the selected stream in the selected quality, null when none is stored.
     */
    public static String getSelectedStream(Context context) {
        boolean high = getStringPreference(context, "quality", "standard").equals("high");
        if ("xtra".equals(getStringPreference(context, "selectedstream", "mouv"))) {
            return getStringPreference(context, high ? "xtrahd" : "wtrastd", null);
        }
        return getStringPreference(context, high ? "mouvhd" : "mouvstd", null);
    }

    public static boolean selectedStreamIsMoov() {
        return !"xtra".equals(getStringPreference(CustomApplication.getInstance(), "selectedstream", "mouv"));
    }
}
