/*
 * Wraps the support-library permission check and request for one activity and maps each request
 * back to the PermissionType it was made for. A type's ordinal is added to a base to form the
 * request code, and onRequestPermissionsResult reverses that to find the type before telling the
 * callback. The activity must pass its own onRequestPermissionsResult to this manager, which is
 * built through Builder.
 */
package com.beldezo.ios.main.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks a runtime permission and asks for it when missing; the activity hands the answer back
 * through onRequestPermissionsResult, and the callback hears it with the request's type.
 */
public class PermissionManager {
    private static final int REQUEST_CODE_BASE = 300;

    public interface PermissionCallback {
        void onPermissionsGranted(String[] permissions, PermissionType type);

        void onPermissionsDenied(String[] permissions, PermissionType type);
    }

    private final Activity activity;
    private final PermissionCallback callback;

    private PermissionManager(Builder builder) {
        activity = builder.activity;
        callback = builder.callback;
    }

    /** True when the permission is granted; otherwise asks for it and returns false. */
    public boolean checkOrRequest(String permission, PermissionType type) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request code is 300 plus the ordinal, so WALLPAPER asks with 300.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE_BASE + type.ordinal());
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = requestCode - REQUEST_CODE_BASE;
        // Codes outside the range from 300 to 300 plus the last ordinal belong to other requests
        // and are ignored.
        if (index < 0 || index >= PermissionType.values().length) {
            return;
        }
        // The request counts as granted only when results exist and each one is granted. An empty
        // array, as after a cancelled request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionsGranted(permissions, PermissionType.values()[index]);
        } else {
            callback.onPermissionsDenied(permissions, PermissionType.values()[index]);
        }
    }

    public static class Builder {
        private final Activity activity;
        private PermissionCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCallback(PermissionCallback callback) {
            this.callback = callback;
            return this;
        }

        public PermissionManager build() {
            return new PermissionManager(this);
        }
    }
}
