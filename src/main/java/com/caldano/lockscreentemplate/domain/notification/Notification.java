/*
 * Carries another app's notification through a Parcel, adding the attachment bytes and the reply
 * action's pending intent and result key to BaseNotification's fields. writeToParcel and the
 * Parcel constructor must handle the fields in the same order: BaseNotification's fields first,
 * then attachment, pending intent and key. A field added on one side and not the other shifts
 * every field read after it.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;

/** Another app's notification, with its attachment and, when it takes a typed reply, the reply action. */
public class Notification extends BaseNotification {
    public final byte[] attachment;
    /**
     * Not set by either constructor, so it stays null until assigned. sendReply sends the typed
     * reply through it.
     */
    public PendingIntent remoteActionPendingIntent;
    /** The key the reply action reads the typed reply under. */
    public String remoteInputKey;

    public Notification(long date, byte[] iconBytes, String title, String message, String packageName,
                        PendingIntent pendingIntent, PendingIntent launchIntent, int id, String tag, String key,
                        String appName, byte[] attachment, String attachmentType) {
        super(date, iconBytes, title, message, packageName, pendingIntent, launchIntent, id, tag, key, appName, attachmentType);
        this.attachment = attachment;
    }

    private Notification(Parcel in) {
        super(in);
        // Reads back exactly what writeToParcel wrote, in its order, after super has consumed
        // BaseNotification's part. A null array written there comes back as null.
        attachment = in.createByteArray();
        // This null-tolerant read pairs with writePendingIntentOrNullToParcel, so a notification
        // without a reply action still round-trips.
        remoteActionPendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(in);
        remoteInputKey = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(attachment);
        PendingIntent.writePendingIntentOrNullToParcel(remoteActionPendingIntent, dest);
        dest.writeString(remoteInputKey);
    }

    /**
     * Android finds this Creator by the class name written with the parcel. A Notification sent as
     * a BaseNotification extra therefore comes back as a Notification.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
