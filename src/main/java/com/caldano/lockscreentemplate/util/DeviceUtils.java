/*
 * Each method compares the running SDK_INT against the API level where a feature appears, so
 * callers can guard calls that older versions lack.
 */
package com.caldano.lockscreentemplate.util;

import android.os.Build;

/**
 * Which platform features the running Android version offers.
 */
public class DeviceUtils {
    public static boolean supportsFingerprint() {
        // M (API 23) brings FingerprintManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Media sessions, read through a notification listener. */
    public static boolean supportsMusicService() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean supportsRemoteController() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean supportsNotificationListener() {
        // JELLY_BEAN_MR2 (API 18) brings NotificationListenerService.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean supportsNotificationKeys() {
        // KITKAT_WATCH (API 20) brings notification keys.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isKitKatOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isInteractiveSupported() {
        // PowerManager.isInteractive appears at the same API 20.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }
}
