/*
 * Wraps a list of package names so it can cross in a Parcel; CREATOR rebuilds it from the string
 * list written by writeToParcel.
 */
package com.caldano.lockscreentemplate.budle;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Sent to NotificationService: the packages whose notifications the lock screen shows. */
public class NotificationRequestBundle implements Parcelable {
    /**
     * Held as given; the copy read from a Parcel is a new ArrayList.
     */
    public final List<String> packages;

    public NotificationRequestBundle(List<String> packages) {
        this.packages = packages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is the only field, so the parcel holds nothing else to read back.
        dest.writeStringList(packages);
    }

    public static final Creator<NotificationRequestBundle> CREATOR = new Creator<NotificationRequestBundle>() {
        @Override
        public NotificationRequestBundle createFromParcel(Parcel in) {
            return new NotificationRequestBundle(in.createStringArrayList());
        }

        @Override
        public NotificationRequestBundle[] newArray(int size) {
            return new NotificationRequestBundle[size];
        }
    };
}
