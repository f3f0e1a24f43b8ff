package com.beldezo.ios.remotecontroller;

import android.content.Context;
import android.service.notification.NotificationListenerService;

import com.caldano.lockscreentemplate.util.PermissionUtils;

/**
 * The notification listener that gives the lock screen the players' media sessions: Android lists
 * the active sessions only to an enabled listener (see MediaPresenter).
 */
public class MusicService extends NotificationListenerService {
    public static boolean isEnabled(Context context) {
        return PermissionUtils.isNotificationListenerEnabled(context, MusicService.class);
    }
}
