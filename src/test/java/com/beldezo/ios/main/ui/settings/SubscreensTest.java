/*
 * Robolectric tests that run each settings sub-screen through its activity lifecycle, work it by
 * clicking views or list items, and then check what it stored, which intent it started and whether
 * it finished. Every test uses the shared helpers open and click, and the PIN test also uses
 * enterPin. Results are read back through PreferenceUtils, AppPrefs, tray AppPreferences and the
 * PurchaseManager singleton, so each assertion depends on what earlier steps in the same test
 * wrote.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.*;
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
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SubscreensTest {
    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned screen's views
     * are laid out and respond to clicks.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * performClick runs the view's click listener at once, on the test thread. An id that is not
     * in the layout throws a NullPointerException here instead of failing an assertion.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Both fields are filled before save is pressed, so a single call can try a mismatch such as
     * 1234 against 1235, or a pin that is too short.
     */
    private static void enterPin(Activity screen, String pin, String confirm) {
        ((EditText) screen.findViewById(R.id.pin_entry)).setText(pin);
        ((EditText) screen.findViewById(R.id.pin_confirm)).setText(confirm);
        click(screen, R.id.pin_save);
    }

    @Test
    public void pinActivitySavesAFourDigitPinEnteredTwiceAndTurnsThePinOn() {
        PinActivity screen = open(PinActivity.class);
        // Neither rejected attempt may store a pin, turn the pin on or close the screen. One pin
        // is three digits and the other pair differs in its last digit.
        enterPin(screen, "123", "123");
        enterPin(screen, "1234", "1235");
        assertFalse(screen.isFinishing());
        assertEquals("", PreferenceUtils.getPinConfig(screen).getPin());
        assertFalse(PurchaseManager.getInstance().isPinEnabled());

        enterPin(screen, "1234", "1234");
        assertEquals("1234", PreferenceUtils.getPinConfig(screen).getPin());
        assertTrue(PurchaseManager.getInstance().isPinEnabled());
        // The shadow records the result the screen set, so RESULT_OK can be checked without a
        // calling activity.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keypadStyleActivityStoresTheChosenStyleAndKeepsThePin() {
        // A pin is stored before the screen opens, so the test can show that choosing a style
        // leaves it unchanged.
        new AppPreferences(RuntimeEnvironment.getApplication()).put("pin", "4321");
        KeypadStyleActivity screen = open(KeypadStyleActivity.class);
        ListView styles = screen.findViewById(R.id.keypad_style_list);
        // The list shows the label "iOS" at position 0, while the value stored for it below is
        // "IOS_STYLE".
        assertEquals("iOS", styles.getAdapter().getItem(0));

        // performItemClick goes through the list's item-click listener, which is the same path a
        // tap on row 0 takes.
        shadowOf(styles).performItemClick(0);
        assertEquals("IOS_STYLE", new AppPreferences(screen).getString("pin_style", null));
        assertEquals("4321", PreferenceUtils.getPinConfig(screen).getPin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recoveryEmailStoresOnlyAValidAddress() {
        RecoveryEmail screen = open(RecoveryEmail.class);
        EditText input = screen.findViewById(R.id.recovery_email_input);
        // "me@" has no domain. Saving must put the email_invalid error on the field, keep the
        // stored address empty and leave the screen open.
        input.setText("me@");
        click(screen, R.id.recovery_email_save);
        assertEquals(screen.getString(R.string.email_invalid), input.getError().toString());
        assertEquals("", PreferenceUtils.getRecoveryEmail(screen));
        assertFalse(screen.isFinishing());

        input.setText("me@example.com");
        click(screen, R.id.recovery_email_save);
        assertEquals("me@example.com", PreferenceUtils.getRecoveryEmail(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void quickReplySwitchesTurnQuickRepliesOnAndSmsRepliesAskForReadSms() {
        QuickReplySettings screen = open(QuickReplySettings.class);
        // Each click flips the switch, so the second click returns the quick-reply unlock flag to
        // false.
        click(screen, R.id.quick_reply_switch);
        assertTrue(PurchaseManager.getInstance().isQuickReplyUnlocked());
        click(screen, R.id.quick_reply_switch);
        assertFalse(PurchaseManager.getInstance().isQuickReplyUnlocked());

        // Turning on SMS replies stores the setting and also requests READ_SMS and SEND_SMS
        // together in one request.
        click(screen, R.id.sms_quick_reply_switch);
        assertTrue(PreferenceUtils.isSmsReplyEnabled(screen));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS}, request.requestedPermissions);
        // Only READ_SMS is granted here. Denying SEND_SMS alone must switch SMS replies back off.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(PreferenceUtils.isSmsReplyEnabled(screen));
    }

    @Test
    public void intruderSelfieSwitchStoresTheSetting() {
        IntruderSelfieSettings screen = open(IntruderSelfieSettings.class);
        click(screen, R.id.intruder_selfie_switch);
        assertTrue(PreferenceUtils.isIntruderSelfieEnabled(screen));
        click(screen, R.id.intruder_selfie_switch);
        assertFalse(PreferenceUtils.isIntruderSelfieEnabled(screen));
    }

    @Test
    public void notificationSettingsSendTheTickedAppsToNotificationServiceAndMayOfferPremium() {
        // The packages are saved out of order, and the list is expected to sort them: position 0
        // is com.a and position 2 is com.c.
        PreferenceUtils.saveInstalledPackages(RuntimeEnvironment.getApplication(), new HashSet<>(Arrays.asList("com.c", "com.a", "com.b")));
        // The listener service is created and bound before the screen opens, so there is a running
        // service to receive the ticked packages.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        NotificationSettingsActivity screen = open(NotificationSettingsActivity.class);
        ListView apps = screen.findViewById(R.id.notification_settings_list);
        assertEquals("com.a", apps.getAdapter().getItem(0));
        shadowOf(apps).performItemClick(0);
        shadowOf(apps).performItemClick(2);
        // Idling the main looper runs any posted work before the service's allowed set is read.
        idleMainLooper();
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.c")), service.getAllowedPackages());
        // While the premium-dialog flag is off, no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        // With the flag on, a newly opened screen shows a MaterialDialog, and its positive button
        // must start InAppBilling.
        PreferenceUtils.setPremiumDialogInNotifications(screen, true);
        screen = open(NotificationSettingsActivity.class);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InAppBilling.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fingerprintSetupOpensTheSecuritySettings() {
        FingerprintSetup screen = open(FingerprintSetup.class);
        // The button must start the system security settings action and close the fingerprint
        // screen.
        click(screen, R.id.fingerprint_setup_open);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rateOpensTheStorePageAndMarksRatedWhileLaterOnlyCloses() {
        RateActivity later = open(RateActivity.class);
        // Later only closes the screen: it starts no activity and the rated flag stays false.
        click(later, R.id.rate_dialog_button_later);
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertFalse(AppPrefs.isRated(later));

        RateActivity rate = open(RateActivity.class);
        click(rate, R.id.rate_dialog_button_rate);
        // The store URI is built from the app's own package name, and tapping rate also sets the
        // rated flag.
        assertEquals("market://details?id=" + rate.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());
        assertTrue(AppPrefs.isRated(rate));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void otherLockersShowsTheHouseAdsBanner() {
        OtherLockersActivity screen = open(OtherLockersActivity.class);
        View banner = screen.findViewById(R.id.other_lockers_banner);
        // isShown is true only if the banner and all of its parents are visible and attached, so a
        // hidden banner of the right type still fails.
        assertTrue(banner instanceof HomeAdsBanner && banner.isShown());
    }
}
