/*
 * Keeps two flags through Tray's AppPreferences, each read with false as the default when never
 * written.
 */
package com.beldezo.ios.main.util;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

/**
 * The premium flag (written from the billing inventory) and whether the user rated the app.
 */
public class AppPrefs {
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_RATED = "rated";

    public static boolean isPremium(Context context) {
        // A fresh AppPreferences is made per call; this class caches nothing between calls.
        return new AppPreferences(context).getBoolean(KEY_PREMIUM, false);
    }

    public static void setPremium(Context context, boolean premium) {
        new AppPreferences(context).put(KEY_PREMIUM, premium);
    }

    public static boolean isRated(Context context) {
        return new AppPreferences(context).getBoolean(KEY_RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        new AppPreferences(context).put(KEY_RATED, rated);
    }
}
