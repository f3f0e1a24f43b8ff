/*
 * Relays the lock screen's posted and removed broadcasts to a NotificationListener, choosing the
 * method by the intent's action. The notification is unparcelled from EXTRA_NOTIFICATION and
 * rebuilt by its own subclass's Creator.
 */
package com.caldano.lockscreentemplate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldano.lockscreentemplate.domain.notification.BaseNotification;
import com.caldano.lockscreentemplate.listener.NotificationListener;
import com.caldano.lockscreentemplate.util.IntentFactory;

/** Registered with IntentFactory.createNotificationFilter(): hands NotificationService's broadcasts to a listener. */
public class NotificationReceiver extends BroadcastReceiver {
    private final NotificationListener listener;

    public NotificationReceiver(NotificationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read before the action is checked. A missing extra yields null, and the listener
        // receives that null as is.
        BaseNotification notification = intent.getParcelableExtra(IntentFactory.EXTRA_NOTIFICATION);
        // Actions other than the two are ignored.
        if (IntentFactory.ACTION_NOTIFICATION_POSTED.equals(intent.getAction()))
            listener.onNotificationPosted(notification);
        else if (IntentFactory.ACTION_NOTIFICATION_REMOVED.equals(intent.getAction()))
            listener.onNotificationRemoved(notification);
    }
}
