package com.beldezo.ios.remotecontroller;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;

/**
 * The notification listener that gives the lock screen the players' media sessions: Android lists
 * the active sessions only to an enabled listener (see MediaPresenter).
 */
public class MusicService extends NotificationListenerService {
    public static boolean isEnabled(Context context) {
        ComponentName cn = new ComponentName(context, MusicService.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(cn.flattenToString());
    }
}
