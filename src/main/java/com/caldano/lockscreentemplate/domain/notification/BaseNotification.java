/*
 * Holds the fields of one notification, all final, and moves them through a Parcel. writeToParcel
 * writes them in declared order, and the Parcel constructor reads them back in that order through
 * the main constructor. A concrete subclass needs its own CREATOR, which can call the Parcel
 * constructor. Any field added here must be written and read at the same position.
 */
package com.caldano.lockscreentemplate.domain.notification;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notification as the lock screen shows it. NotificationService sends it in a broadcast, so it
 * travels as a Parcelable.
 */
public abstract class BaseNotification implements Parcelable {
    public final long date;
    /**
     * The icon as raw bytes, since a byte array travels in a Parcel as is.
     */
    public final byte[] iconBytes;
    public final String title;
    public final String message;
    public final String packageName;
    public final PendingIntent pendingIntent;
    /**
     * Either PendingIntent may be null; the OrNull Parcel helpers write and read that case.
     */
    public final PendingIntent launchIntent;
    public final int id;
    public final String tag;
    public final String key;
    public final String appName;
    public final String attachmentType;

    protected BaseNotification(long date, byte[] iconBytes, String title, String message, String packageName,
                               PendingIntent pendingIntent, PendingIntent launchIntent, int id, String tag,
                               String key, String appName, String attachmentType) {
        this.date = date;
        this.iconBytes = iconBytes;
        this.title = title;
        this.message = message;
        this.packageName = packageName;
        this.pendingIntent = pendingIntent;
        this.launchIntent = launchIntent;
        this.id = id;
        this.tag = tag;
        this.key = key;
        this.appName = appName;
        this.attachmentType = attachmentType;
    }

    protected BaseNotification(Parcel in) {
        // Java evaluates these arguments left to right, so each read takes the value written at
        // the same position by writeToParcel.
        this(in.readLong(), in.createByteArray(), in.readString(), in.readString(), in.readString(),
                PendingIntent.readPendingIntentOrNullFromParcel(in), PendingIntent.readPendingIntentOrNullFromParcel(in),
                in.readInt(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the Parcel has no field names, and the reading constructor expects
        // exactly this sequence.
        dest.writeLong(date);
        dest.writeByteArray(iconBytes);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(packageName);
        PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, dest);
        PendingIntent.writePendingIntentOrNullToParcel(launchIntent, dest);
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeString(key);
        dest.writeString(appName);
        dest.writeString(attachmentType);
    }
}
