/*
 * Static helpers that need no shared state: a package check, a connectivity check, a
 * millisecond-to-seconds Date conversion, null-safe string equality and the text share chooser.
 */
package com.talviren.radio.lemouv.android.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Date;

public class CommonUtilities {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package isn't installed, which
            // the catch turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDeviceConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network at all, for example in airplane mode, gives null and so false.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * A Date whose getTime() is the Unix time stamp, in seconds, of the given milliseconds.
     */
    public static Date putDateToUnixTimeStamp(long timeInMillis) {
        // Integer division drops the remainder: 1,500,000 ms gives a Date whose getTime() is 1500,
        // and 1999 ms gives 1.
        return new Date(timeInMillis / 1000);
    }

    public static boolean areStringsEquals(String first, String second) {
        // Two nulls are equal; null and any string are not.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Opens the share chooser for a text.
     */
    public static void shareContent(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser with the system's default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
