/* Stand-in for the Ad4Screen push SDK's logger: writes to android.util.Log under "A4S". */
package com.ad4screen.sdk;

/**
 * Every level goes to android.util.Log under the tag "A4S", and internal logs at verbose level.
 */
public final class Log {
    private static final String TAG = "A4S";

    private Log() {
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String message, Throwable error) {
        android.util.Log.d(TAG, message, error);
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void warn(String message, Throwable error) {
        android.util.Log.w(TAG, message, error);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void internal(String message, Throwable error) {
        android.util.Log.v(TAG, message, error);
    }
}
