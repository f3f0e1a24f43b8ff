/*
 * A process-wide singleton over the app's stored preferences: settings screens read and flip each
 * flag through it, and it paints those flags onto switches and indicator views. init must run
 * before getInstance, which otherwise returns null. Every getter and setter reads or writes
 * PreferenceUtils or AppPrefs on each call, so nothing is cached here. Toggling the lock screen
 * also starts or stops the lock itself.
 */
package com.beldezo.ios.main.ui.settings.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import com.beldezo.ios.main.ui.settings.FontStyle;
import com.beldezo.ios.main.ui.settings.NotificationStyle;
import com.beldezo.ios.main.ui.view.FeatureIndicatorView;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.util.AppPrefs;
import com.beldezo.ios.remotecontroller.MusicService;
import com.caldano.lockscreentemplate.service.LockScreenService;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.util.LockController;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.rm.rmswitch.RMSwitch;

/**
 * The premium state and the settings the settings screen changes, for the app's context, which
 * the Application hands in at start.
 */
public class PurchaseManager {
    /**
     * Set only by init; calling init again replaces it.
     */
    private static PurchaseManager instance;
    private final Context context;

    private PurchaseManager(Context context) {
        // Keeping only the application context means the singleton never holds on to the activity
        // that passed it in.
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new PurchaseManager(context);
    }

    public static PurchaseManager getInstance() {
        return instance;
    }

    /** The flag the billing inventory query stores. */
    public boolean isPremium() {
        return AppPrefs.isPremium(context);
    }

    /**
     * Same answer as isPremium.
     */
    public boolean isAdFree() {
        return isPremium();
    }

    public boolean isQuickReplyUnlocked() {
        return PreferenceUtils.isQuickReplyEnabled(context);
    }

    /** Shows each setting's state on its view; a null view is skipped. */
    public void updateIndicators(RMSwitch lockscreenSwitch, FeatureIndicatorView notificationsIndicator,
                                 RMSwitch pinSwitch, FeatureIndicatorView musicIndicator, RMSwitch vibrationSwitch,
                                 RMSwitch wakeScreenSwitch, FeatureIndicatorView quickReplyIndicator,
                                 FeatureIndicatorView roundedCornersIndicator, TextViewWithFont unlockDirectionIndicator) {
        // The show overload is picked by declared type. RMSwitch arguments are set checked, and
        // the other views are set activated, which their backgrounds draw as the on state.
        show(lockscreenSwitch, PreferenceUtils.isLockEnabled(context));
        show(notificationsIndicator, NotificationService.isEnabled(context));
        show(pinSwitch, isPinEnabled());
        show(musicIndicator, MusicService.isEnabled(context));
        show(vibrationSwitch, PreferenceUtils.isVibrationEnabled(context));
        show(wakeScreenSwitch, PreferenceUtils.isWakeScreenEnabled(context));
        show(quickReplyIndicator, PreferenceUtils.isQuickReplyEnabled(context));
        show(roundedCornersIndicator, isRoundedCorners());
        // The direction row shows text instead of a switch: reversed reads as vertical, otherwise
        // horizontal.
        if (unlockDirectionIndicator != null) {
            unlockDirectionIndicator.setText(isUnlockDirectionReversed()
                    ? R.string.unlock_direction_vertical : R.string.unlock_direction_horizontal);
        }
    }

    private static void show(RMSwitch view, boolean on) {
        if (view != null) {
            view.setChecked(on);
        }
    }

    private static void show(View view, boolean on) {
        if (view != null) {
            view.setActivated(on);
        }
    }

    /** The extra security options show only while the PIN is on. */
    public void updateSecurityOptions(View securityOptions) {
        // Unlike the views in updateIndicators, securityOptions must not be null here.
        securityOptions.setVisibility(isPinEnabled() ? View.VISIBLE : View.GONE);
    }

    public void toggleLockscreen() {
        // The stored flag flips first. A lock that is now on is started through LockController,
        // and one that is now off is stopped by sending LockScreenService the disable_lock extra.
        boolean enabled = !PreferenceUtils.isLockEnabled(context);
        PreferenceUtils.setLockscreenEnabled(context, enabled);
        if (enabled) {
            LockController.getInstance().init(context);
        } else {
            context.startService(new Intent(context, LockScreenService.class).putExtra("disable_lock", true));
        }
    }

    public void toggleVibration() {
        // Only the stored value flips; nothing else is started or stopped.
        setVibrationEnabled(!PreferenceUtils.isVibrationEnabled(context));
    }

    public void setVibrationEnabled(boolean enabled) {
        PreferenceUtils.setVibrationEnabled(context, enabled);
    }

    public boolean isPinEnabled() {
        return PreferenceUtils.isPinEnabled(context);
    }

    public void disablePin() {
        PreferenceUtils.setPinEnabled(context, false);
    }

    public boolean isFingerprintEnabled() {
        return PreferenceUtils.isFingerprintEnabled(context);
    }

    public void setFingerprintEnabled(boolean enabled) {
        PreferenceUtils.setFingerprintEnabled(context, enabled);
    }

    public boolean isRoundedCorners() {
        return PreferenceUtils.isRoundedCorners(context);
    }

    public void setRoundedCorners(boolean rounded) {
        PreferenceUtils.setRoundedCorners(context, rounded);
    }

    /** True: vertical unlock (the pagers' KEY_DIRECTION). */
    public boolean isUnlockDirectionReversed() {
        return PreferenceUtils.isUnlockDirectionReversed(context);
    }

    public void setUnlockDirectionReversed(boolean reversed) {
        PreferenceUtils.setUnlockDirectionReversed(context, reversed);
    }

    public String getTimeFormat() {
        return PreferenceUtils.getTimeFormat(context);
    }

    public void setNotificationStyle(NotificationStyle style) {
        // The style's layout resource id is stored rather than its position in the enum.
        PreferenceUtils.setNotificationLayout(context, style.getLayout());
    }

    public void setFontStyle(FontStyle style) {
        // The font is stored by ordinal, so reordering FontStyle changes which font the saved
        // settings point at.
        PreferenceUtils.setFontIndex(context, style.ordinal());
    }

    /** The chosen font. */
    public Typeface getTypeface() {
        // Reads the ordinal back, using index 1 when none is stored, and builds a normal-weight
        // typeface from that style's family name; a new Typeface is created on each call.
        return Typeface.create(FontStyle.values()[PreferenceUtils.getFontIndex(context, 1)].getFamily(), Typeface.NORMAL);
    }
}
