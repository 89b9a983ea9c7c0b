package com.talviren.radio.android.application;

import android.app.Application;

import com.parse.Parse;
import com.talviren.radio.lemouv.android.R;

/**
 * The application: gives the static context that helpers without one use, and initialises Parse
 * for the notification channels.
 */
public class CustomApplication extends Application {

    private static CustomApplication _instance;

    public static CustomApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
    }
}
