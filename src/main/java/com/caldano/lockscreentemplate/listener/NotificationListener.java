package com.caldano.lockscreentemplate.listener;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;

/** Told by NotificationReceiver of each notification NotificationService posts or removes. */
public interface NotificationListener {
    void onNotificationPosted(BaseNotification notification);

    void onNotificationRemoved(BaseNotification notification);
}
