package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.util.AppPrefs;
import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscreensTest {
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void enter(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void enterPin(Activity screen, String pin, String confirm) {
        enter(screen, R.id.pin_entry, pin);
        enter(screen, R.id.pin_confirm, confirm);
        screen.findViewById(R.id.pin_save).performClick();
    }

    @Test
    public void pinActivitySavesAFourDigitPinEnteredTwiceAndTurnsThePinOn() {
        PinActivity screen = open(PinActivity.class);
        enterPin(screen, "123", "123");
        enterPin(screen, "1234", "1235");
        assertFalse(screen.isFinishing());
        assertEquals("", PreferenceUtils.getPinConfig(screen).getPin());
        assertFalse(PurchaseManager.getInstance().isPinEnabled());

        enterPin(screen, "1234", "1234");
        assertEquals("1234", PreferenceUtils.getPinConfig(screen).getPin());
        assertTrue(PurchaseManager.getInstance().isPinEnabled());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keypadStyleActivityStoresTheChosenStyleAndKeepsThePin() {
        new AppPreferences(RuntimeEnvironment.getApplication()).put("pin", "4321");
        KeypadStyleActivity screen = open(KeypadStyleActivity.class);
        ListView styles = (ListView) screen.findViewById(R.id.keypad_style_list);
        assertEquals("iOS", styles.getAdapter().getItem(0));

        shadowOf(styles).performItemClick(0);
        assertEquals("IOS_STYLE", new AppPreferences(screen).getString("pin_style", null));
        assertEquals("4321", PreferenceUtils.getPinConfig(screen).getPin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recoveryEmailStoresOnlyAValidAddress() {
        RecoveryEmail screen = open(RecoveryEmail.class);
        EditText input = (EditText) screen.findViewById(R.id.recovery_email_input);
        for (String refused : new String[]{"", "me@", "not an address"}) {
            input.setText(refused);
            screen.findViewById(R.id.recovery_email_save).performClick();
            assertEquals(screen.getString(R.string.email_invalid), input.getError().toString());
        }
        assertEquals("", PreferenceUtils.getRecoveryEmail(screen));
        assertFalse(screen.isFinishing());

        input.setText("me@example.com");
        screen.findViewById(R.id.recovery_email_save).performClick();
        assertEquals("me@example.com", PreferenceUtils.getRecoveryEmail(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void quickReplySwitchesTurnQuickRepliesOnAndSmsRepliesAskForReadSms() {
        QuickReplySettings screen = open(QuickReplySettings.class);
        screen.findViewById(R.id.quick_reply_switch).performClick();
        assertTrue(PurchaseManager.getInstance().isQuickReplyUnlocked());
        screen.findViewById(R.id.quick_reply_switch).performClick();
        assertFalse(PurchaseManager.getInstance().isQuickReplyUnlocked());

        screen.findViewById(R.id.sms_quick_reply_switch).performClick();
        assertTrue(PreferenceUtils.isSmsReplyEnabled(screen));
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(PreferenceUtils.isSmsReplyEnabled(screen));
    }

    @Test
    public void intruderSelfieSwitchStoresTheSetting() {
        IntruderSelfieSettings screen = open(IntruderSelfieSettings.class);
        screen.findViewById(R.id.intruder_selfie_switch).performClick();
        assertTrue(PreferenceUtils.isIntruderSelfieEnabled(screen));
        screen.findViewById(R.id.intruder_selfie_switch).performClick();
        assertFalse(PreferenceUtils.isIntruderSelfieEnabled(screen));
    }

    private static NotificationService boundNotificationService() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        return service;
    }

    @Test
    public void notificationSettingsSendTheTickedAppsToNotificationServiceAndMayOfferPremium() {
        PreferenceUtils.saveInstalledPackages(RuntimeEnvironment.getApplication(), new HashSet<>(Arrays.asList("com.c", "com.a", "com.b")));
        NotificationService service = boundNotificationService();
        NotificationSettingsActivity screen = open(NotificationSettingsActivity.class);
        ListView apps = (ListView) screen.findViewById(R.id.notification_settings_list);
        assertEquals("com.a", apps.getAdapter().getItem(0));
        shadowOf(apps).performItemClick(0);
        shadowOf(apps).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> ticked = new HashSet<>(Arrays.asList("com.a", "com.c"));
        assertEquals(ticked, service.getAllowedPackages());
        assertNull(ShadowDialog.getLatestDialog());

        PreferenceUtils.setPremiumDialogInNotifications(screen, true);
        screen = open(NotificationSettingsActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InAppBilling.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintSetupOpensTheSecuritySettings() {
        FingerprintSetup screen = open(FingerprintSetup.class);
        screen.findViewById(R.id.fingerprint_setup_open).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndMarksRatedWhileLaterOnlyCloses() {
        RateActivity later = open(RateActivity.class);
        later.findViewById(R.id.rate_dialog_button_later).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertFalse(AppPrefs.isRated(later));

        RateActivity rate = open(RateActivity.class);
        rate.findViewById(R.id.rate_dialog_button_rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        assertEquals("market://details?id=" + rate.getPackageName(), store.getDataString());
        assertTrue(AppPrefs.isRated(rate));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void otherLockersShowsTheHouseAdsBanner() {
        OtherLockersActivity screen = open(OtherLockersActivity.class);
        View banner = screen.findViewById(R.id.other_lockers_banner);
        assertTrue(banner instanceof HomeAdsBanner);
        assertTrue(banner.isShown());
    }
}
