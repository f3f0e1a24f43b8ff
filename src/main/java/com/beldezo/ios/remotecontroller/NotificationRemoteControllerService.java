package com.beldezo.ios.remotecontroller;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

/**
 * The notification listener that lets the lock screen reach the player on Android 4.4 (KitKat,
 * before media sessions), where a RemoteController needs an enabled listener.
 */
public class NotificationRemoteControllerService extends NotificationListenerService {
    public static boolean isEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationRemoteControllerService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }
}
