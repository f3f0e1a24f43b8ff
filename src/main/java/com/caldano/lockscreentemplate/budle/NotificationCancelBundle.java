/*
 * Carries the four values that pick out one posted notification. They are written to a Parcel
 * field by field and rebuilt by CREATOR in the same order.
 */
package com.caldano.lockscreentemplate.budle;

import android.os.Parcel;
import android.os.Parcelable;

/** Sent to NotificationService: the system notification to cancel. */
public class NotificationCancelBundle implements Parcelable {
    public final String packageName;
    public final String tag;
    public final int id;
    public final String key;

    public NotificationCancelBundle(String packageName, String tag, int id, String key) {
        this.packageName = packageName;
        this.tag = tag;
        this.id = id;
        this.key = key;
    }

    @Override
    public int describeContents() {
        // No file descriptors inside, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: Java evaluates the constructor's arguments
        // left to right, so the reads come in this same order.
        dest.writeString(packageName);
        dest.writeString(tag);
        dest.writeInt(id);
        dest.writeString(key);
    }

    public static final Creator<NotificationCancelBundle> CREATOR = new Creator<NotificationCancelBundle>() {
        @Override
        public NotificationCancelBundle createFromParcel(Parcel in) {
            return new NotificationCancelBundle(in.readString(), in.readString(), in.readInt(), in.readString());
        }

        @Override
        public NotificationCancelBundle[] newArray(int size) {
            return new NotificationCancelBundle[size];
        }
    };
}
