package com.caldano.lockscreentemplate.domain.notification;

import android.text.TextUtils;

/** Marks an SMS already shown: its conversation's phone number and its date. */
public class NotificationKey {
    private final String phoneNumber;
    private final long date;

    public NotificationKey(String phoneNumber, long date) {
        this.phoneNumber = phoneNumber;
        this.date = date;
    }

    /** Equal to a key, or to a ReplyMessageNotification, with the same phone number and date. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ReplyMessageNotification)
            return matches(((ReplyMessageNotification) o).phoneNumber, ((ReplyMessageNotification) o).date);
        return o instanceof NotificationKey && matches(((NotificationKey) o).phoneNumber, ((NotificationKey) o).date);
    }

    private boolean matches(String phoneNumber, long date) {
        return this.date == date && TextUtils.equals(this.phoneNumber, phoneNumber);
    }

    @Override
    public int hashCode() {
        return (int) date;
    }
}
