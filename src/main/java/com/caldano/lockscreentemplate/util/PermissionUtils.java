package com.caldano.lockscreentemplate.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Special permissions the user grants in the system settings (granted by install before Android 6).
 */
public class PermissionUtils {
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean canWriteSettings(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context);
    }

    /** Notification access, which the user grants each of the app's notification listeners. */
    public static boolean isNotificationListenerEnabled(Context context, Class<?> listener) {
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return flat != null && flat.contains(new ComponentName(context, listener).flattenToString());
    }
}
