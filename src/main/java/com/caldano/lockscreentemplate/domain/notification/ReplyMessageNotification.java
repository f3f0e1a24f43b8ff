/*
 * Holds one SMS conversation's newest unread message as a parcelable notification, adding only the
 * phone number to BaseNotification's fields. sendReply texts that number, and NotificationKey
 * compares it together with the date.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;

/** The newest unread SMS of one conversation, answered by an SMS to its phone number. */
public class ReplyMessageNotification extends BaseNotification {
    public final String phoneNumber;

    public ReplyMessageNotification(long date, byte[] iconBytes, String title, String message, String packageName,
                                    PendingIntent pendingIntent, PendingIntent launchIntent, int id, String tag,
                                    String key, String phoneNumber, String appName, String attachmentType) {
        super(date, iconBytes, title, message, packageName, pendingIntent, launchIntent, id, tag, key, appName, attachmentType);
        // This number is the SMS reply's destination. It is also half of the identity
        // NotificationKey matches on, with date as the other half.
        this.phoneNumber = phoneNumber;
    }

    private ReplyMessageNotification(Parcel in) {
        super(in);
        // Read after super has taken BaseNotification's fields, matching the order writeToParcel
        // writes them.
        phoneNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(phoneNumber);
    }

    /**
     * Android looks this Creator up by the class name written with the parcel, so the object comes
     * back as this subclass rather than BaseNotification.
     */
    public static final Creator<ReplyMessageNotification> CREATOR = new Creator<ReplyMessageNotification>() {
        @Override
        public ReplyMessageNotification createFromParcel(Parcel in) {
            return new ReplyMessageNotification(in);
        }

        @Override
        public ReplyMessageNotification[] newArray(int size) {
            return new ReplyMessageNotification[size];
        }
    };
}
