package com.caldano.lockscreentemplate.listener;

import android.app.PendingIntent;
import android.content.Intent;

/** What the lock screen's pages ask of the lock screen that holds them. */
public interface LockScreenCallback {
    /** Unlocks and starts the activity. */
    void open(Intent intent);

    /** Unlocks and sends the pending intent (a notification's). */
    void open(PendingIntent pendingIntent);

    /** A notification arrived while the lock screen is up. */
    void onNewNotification();

    void notificationRemoved();

    void setInteracting(boolean interacting);

    void setSwiping(boolean swiping);

    void onQuickReplyClosed();

    void onAdClicked();
}
