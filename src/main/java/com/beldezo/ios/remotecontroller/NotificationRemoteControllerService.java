package com.beldezo.ios.remotecontroller;

import android.content.Context;
import android.service.notification.NotificationListenerService;

import com.caldano.lockscreentemplate.util.PermissionUtils;

/**
 * The notification listener that lets the lock screen reach the player on Android 4.4 (KitKat,
 * before media sessions), where a RemoteController needs an enabled listener.
 */
public class NotificationRemoteControllerService extends NotificationListenerService {
    public static boolean isEnabled(Context context) {
        return PermissionUtils.isNotificationListenerEnabled(context, NotificationRemoteControllerService.class);
    }
}
