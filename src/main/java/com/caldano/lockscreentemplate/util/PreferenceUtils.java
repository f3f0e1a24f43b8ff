package com.caldano.lockscreentemplate.util;

import android.content.Context;
import android.text.TextUtils;

import com.beldezo.ios.main.ui.settings.NotificationStyle;
import com.caldano.lockscreentemplate.domain.pin.PinConfig;
import com.caldano.lockscreentemplate.domain.pin.PinStyleType;
import com.lomo.iphonex.lock.screen.R;

import net.grandcentrix.tray.AppPreferences;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's settings and counters, one key each, kept in Tray's AppPreferences.
 */
public class PreferenceUtils {
    /** True (the default): the lock screen pages vertically, authentication on page 2. */
    public static final String KEY_DIRECTION = "direction";
    private static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_PIN_ENABLED = "pin_enabled";
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    private static final String KEY_VIBRATION = "vibration";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String KEY_ROUNDED_CORNERS = "rounded_corners";
    private static final String KEY_NOTIFICATION_LAYOUT = "notification_layout";
    private static final String KEY_FONT = "font";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_AD_SHOW_COUNT = "ad_show_count";
    private static final String KEY_AD_CLOSE_COUNT = "ad_close_count";
    private static final String KEY_AUTO_ROTATE = "auto_rotate";

    private static AppPreferences prefs(Context context) {
        return new AppPreferences(context);
    }

    /** True only on the first call, which marks the first run as done. */
    public static boolean isFirstRun(Context context) {
        boolean firstRun = prefs(context).getBoolean(KEY_FIRST_RUN, true);
        prefs(context).put(KEY_FIRST_RUN, false);
        return firstRun;
    }

    public static void savePinConfig(Context context, PinConfig config) {
        prefs(context).put("pin", config.getPin());
        prefs(context).put("pin_style", config.getPinStyleType().name());
    }

    public static PinConfig getPinConfig(Context context) {
        PinConfig config = PinConfig.createEmpty();
        config.setPin(prefs(context).getString("pin", ""));
        config.setPinStyleType(PinStyleType.valueOf(prefs(context).getString("pin_style", PinStyleType.IOS_STYLE.name())));
        return config;
    }

    public static boolean isPinEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PIN_ENABLED, false);
    }

    public static void setPinEnabled(Context context, boolean enabled) {
        prefs(context).put(KEY_PIN_ENABLED, enabled);
    }

    public static boolean isLockEnabled(Context context) {
        return prefs(context).getBoolean(KEY_LOCK_ENABLED, false);
    }

    public static void setLockscreenEnabled(Context context, boolean enabled) {
        prefs(context).put(KEY_LOCK_ENABLED, enabled);
    }

    public static void setLockShown(Context context, boolean shown) {
        prefs(context).put("lock_shown", shown);
    }

    public static boolean isVibrationEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VIBRATION, false);
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        prefs(context).put(KEY_VIBRATION, enabled);
    }

    public static boolean isWakeScreenEnabled(Context context) {
        return prefs(context).getBoolean("wake_screen", false);
    }

    public static boolean isFingerprintEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FINGERPRINT, false);
    }

    public static void setFingerprintEnabled(Context context, boolean enabled) {
        prefs(context).put(KEY_FINGERPRINT, enabled);
    }

    public static boolean isRoundedCorners(Context context) {
        return prefs(context).getBoolean(KEY_ROUNDED_CORNERS, true);
    }

    public static void setRoundedCorners(Context context, boolean rounded) {
        prefs(context).put(KEY_ROUNDED_CORNERS, rounded);
    }

    public static boolean isUnlockDirectionReversed(Context context) {
        return prefs(context).getBoolean(KEY_DIRECTION, true);
    }

    public static void setUnlockDirectionReversed(Context context, boolean reversed) {
        prefs(context).put(KEY_DIRECTION, reversed);
    }

    /** The clock's pattern for SimpleDateFormat. */
    public static String getTimeFormat(Context context) {
        return prefs(context).getString("time_format", "h:mm");
    }

    public static void setTimeFormat(Context context, String pattern) {
        prefs(context).put("time_format", pattern);
    }

    public static boolean isUnlockBarEnabled(Context context) {
        return prefs(context).getBoolean("unlock_bar", true);
    }

    public static void setUnlockBarEnabled(Context context, boolean enabled) {
        prefs(context).put("unlock_bar", enabled);
    }

    /** The text of the lock screen's unlock bar. */
    public static String getUnlockText(Context context) {
        return prefs(context).getString("unlock_text", context.getString(R.string.unlock_text_default));
    }

    public static void setUnlockText(Context context, String text) {
        prefs(context).put("unlock_text", text);
    }

    public static boolean isQuickReplyEnabled(Context context) {
        return prefs(context).getBoolean("quick_reply", false);
    }

    public static void setQuickReplyEnabled(Context context, boolean enabled) {
        prefs(context).put("quick_reply", enabled);
    }

    /** Quick replies to SMS conversations. */
    public static boolean isSmsQuickEnabled(Context context) {
        return prefs(context).getBoolean("sms_quick_reply", false);
    }

    public static boolean isSmsReplyEnabled(Context context) {
        return isSmsQuickEnabled(context);
    }

    public static void setSmsQuickEnabled(Context context, boolean enabled) {
        prefs(context).put("sms_quick_reply", enabled);
    }

    public static boolean isIntruderSelfieEnabled(Context context) {
        return prefs(context).getBoolean("intruder_selfie", false);
    }

    public static void setIntruderSelfieEnabled(Context context, boolean enabled) {
        prefs(context).put("intruder_selfie", enabled);
    }

    /** The address a forgotten PIN is recovered with ("" when none). */
    public static String getRecoveryEmail(Context context) {
        return prefs(context).getString("recovery_email", "");
    }

    public static void setRecoveryEmail(Context context, String email) {
        prefs(context).put("recovery_email", email);
    }

    public static void setNotificationLayout(Context context, int layout) {
        prefs(context).put(KEY_NOTIFICATION_LAYOUT, layout);
    }

    /** The NotificationStyle index of the stored notification layout (defaultLayout when unset). */
    public static int getNotificationStyleIndex(Context context, int defaultLayout) {
        int layout = prefs(context).getInt(KEY_NOTIFICATION_LAYOUT, defaultLayout);
        for (NotificationStyle style : NotificationStyle.values()) {
            if (style.getLayout() == layout) {
                return style.ordinal();
            }
        }
        return 0;
    }

    /** The FontStyle index. */
    public static int getFontIndex(Context context, int defaultIndex) {
        return prefs(context).getInt(KEY_FONT, defaultIndex);
    }

    public static void setFontIndex(Context context, int index) {
        prefs(context).put(KEY_FONT, index);
    }

    public static boolean isPremiumDialogInNotifications(Context context) {
        return prefs(context).getBoolean("premium_dialog_in_notifications", false);
    }

    public static void setPremiumDialogInNotifications(Context context, boolean show) {
        prefs(context).put("premium_dialog_in_notifications", show);
    }

    public static void saveWallpaperUri(Context context, String uri) {
        prefs(context).put("wallpaper_uri", uri);
    }

    /** Base address of the wallpaper server, e.g. http://127.0.0.1:8080; null until set. */
    public static String getWallpaperServer(Context context) {
        return prefs(context).getString("wallpaper_server", null);
    }

    public static void setWallpaperServer(Context context, String address) {
        prefs(context).put("wallpaper_server", address);
    }

    /** Stored as one comma-separated list. */
    public static void saveInstalledPackages(Context context, Set<String> packageNames) {
        prefs(context).put("installed_packages", TextUtils.join(",", packageNames));
    }

    /** The saved installed packages, sorted. */
    public static List<String> getInstalledPackages(Context context) {
        List<String> packages = Arrays.asList(TextUtils.split(prefs(context).getString("installed_packages", ""), ","));
        Collections.sort(packages);
        return packages;
    }

    /** The packages whose notifications the lock screen shows, as one comma-separated list. */
    public static void saveNotificationPackages(Context context, Collection<String> packageNames) {
        prefs(context).put("notification_packages", TextUtils.join(",", packageNames));
    }

    public static Set<String> getNotificationPackages(Context context) {
        return new HashSet<>(Arrays.asList(TextUtils.split(prefs(context).getString("notification_packages", ""), ",")));
    }

    public static int getLaunchCount(Context context) {
        return prefs(context).getInt(KEY_LAUNCH_COUNT, 0);
    }

    public static void setLaunchCount(Context context, int count) {
        prefs(context).put(KEY_LAUNCH_COUNT, count);
    }

    public static int getAdShowCount(Context context) {
        return prefs(context).getInt(KEY_AD_SHOW_COUNT, 0);
    }

    public static void setAdShowCount(Context context, int count) {
        prefs(context).put(KEY_AD_SHOW_COUNT, count);
    }

    public static int getAdCloseCount(Context context) {
        return prefs(context).getInt(KEY_AD_CLOSE_COUNT, 0);
    }

    public static void setAdCloseCount(Context context, int count) {
        prefs(context).put(KEY_AD_CLOSE_COUNT, count);
    }

    /** The system's accelerometer rotation setting, saved while the lock screen forces it off. */
    public static void saveAutoRotateMode(Context context, int mode) {
        prefs(context).put(KEY_AUTO_ROTATE, mode);
    }

    public static int getAutoRotateMode(Context context) {
        return prefs(context).getInt(KEY_AUTO_ROTATE, 0);
    }
}
