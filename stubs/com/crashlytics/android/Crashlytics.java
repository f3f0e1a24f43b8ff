package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics (crash reporting service, not served): the keys it would attach to crash
 * reports go to the log.
 */
public class Crashlytics {
    public static void setBool(String key, boolean value) {
        Log.i("Crashlytics", key + " = " + value);
    }
}
