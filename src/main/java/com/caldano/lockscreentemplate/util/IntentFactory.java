package com.caldano.lockscreentemplate.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.caldano.lockscreentemplate.budle.NotificationCancelBundle;
import com.caldano.lockscreentemplate.budle.NotificationRequestBundle;
import com.caldano.lockscreentemplate.domain.notification.BaseNotification;

import java.util.List;

/** The app's broadcast actions, their extras, and the intents and filters made of them. */
public class IntentFactory {
    /** NotificationService to the lock screen; EXTRA_NOTIFICATION holds a BaseNotification. */
    public static final String ACTION_NOTIFICATION_POSTED = "com.caldano.lockscreentemplate.NOTIFICATION_POSTED";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.caldano.lockscreentemplate.NOTIFICATION_REMOVED";
    public static final String EXTRA_NOTIFICATION = "notification";
    /** The lock screen to NotificationService; EXTRA_NOTIFICATION_REQUEST holds a NotificationRequestBundle. */
    public static final String ACTION_NOTIFICATION_REQUEST = "com.caldano.lockscreentemplate.NOTIFICATION_REQUEST";
    public static final String EXTRA_NOTIFICATION_REQUEST = "notification_request";
    /** The lock screen to NotificationService; EXTRA_NOTIFICATION_CANCEL holds a NotificationCancelBundle. */
    public static final String ACTION_NOTIFICATION_CANCEL = "com.caldano.lockscreentemplate.NOTIFICATION_CANCEL";
    public static final String EXTRA_NOTIFICATION_CANCEL = "notification_cancel";
    /** LockScreenService, when a call rings or starts and the lock is hidden. */
    public static final String ACTION_CALL_STARTED = "com.caldano.lockscreentemplate.CALL_STARTED";

    public static Intent createNotificationPostedIntent(BaseNotification notification) {
        return new Intent(ACTION_NOTIFICATION_POSTED).putExtra(EXTRA_NOTIFICATION, notification);
    }

    public static Intent createNotificationRemovedIntent(BaseNotification notification) {
        return new Intent(ACTION_NOTIFICATION_REMOVED).putExtra(EXTRA_NOTIFICATION, notification);
    }

    /** Asks NotificationService for the notifications of these packages only. */
    public static Intent createNotificationRequestIntent(List<String> packages) {
        return new Intent(ACTION_NOTIFICATION_REQUEST)
                .putExtra(EXTRA_NOTIFICATION_REQUEST, new NotificationRequestBundle(packages));
    }

    public static Intent createCancelIntent(String packageName, String tag, int id, String key) {
        return new Intent(ACTION_NOTIFICATION_CANCEL)
                .putExtra(EXTRA_NOTIFICATION_CANCEL, new NotificationCancelBundle(packageName, tag, id, key));
    }

    /** What NotificationReceiver hears. */
    public static IntentFilter createNotificationFilter() {
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_POSTED);
        filter.addAction(ACTION_NOTIFICATION_REMOVED);
        return filter;
    }

    /** What NotificationService hears. */
    public static IntentFilter createNotificationServiceFilter() {
        IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_REQUEST);
        filter.addAction(ACTION_NOTIFICATION_CANCEL);
        return filter;
    }

    public static IntentFilter createScreenOffFilter() {
        return new IntentFilter(Intent.ACTION_SCREEN_OFF);
    }

    public static IntentFilter createUserPresentFilter() {
        return new IntentFilter(Intent.ACTION_USER_PRESENT);
    }

    /** The Wi-Fi signal, state and connection (the last two are sticky: the level shows at once). */
    public static IntentFilter createWifiFilter() {
        IntentFilter filter = new IntentFilter(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        return filter;
    }

    /** Clock, date and battery (battery changed is sticky: the level shows at once). */
    public static IntentFilter createTimeAndBatteryFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        return filter;
    }
}
