/*
 * Robolectric tests of the lock screen overlay: the service that adds a lock view to the window
 * manager, the service that reacts to screen-off, calls and proximity, and the preferences both
 * read. Each test grants overlay permission, shows the lock by starting the view service and
 * idling the main looper for 100 ms, then inspects the views the window manager holds, where an
 * empty list means the lock is gone. Tests cover when the lock appears, what it shows, how it
 * unlocks or is stopped, and what it restores or releases as it goes.
 */
package com.caldano.lockscreentemplate.service;

import android.app.Application;
import android.content.*;
import android.hardware.*;
import android.hardware.fingerprint.FingerprintManager;
import android.net.wifi.*;
import android.os.*;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.telephony.*;
import android.view.*;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.caldano.lockscreentemplate.activity.NoDrawOverlayPermissionActivity;
import com.caldano.lockscreentemplate.domain.pin.PinConfig;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.caldano.lockscreentemplate.ui.view.LockView;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import net.grandcentrix.tray.AppPreferences;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.*;

import static com.lomo.iphonex.lock.screen.TestSupport.startNextService;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

    @Before
    public void overlayAllowed() {
        // Without this the view service declines to show the lock, as the permission test shows.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs what falls due, delayed posts
        // included.
        idleMainLooper(100, MILLISECONDS);
    }

    private List<View> windowViews() {
        // Views added through the window manager; index 0 is the lock view once shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ServiceController<LockViewService> showLock() {
        // Start id 1; later tests send a stop intent with start id 2 to the same controller.
        ServiceController<LockViewService> service = Robolectric.buildService(LockViewService.class).create().startCommand(0, 1);
        idle();
        return service;
    }

    private LockView lockView() {
        return (LockView) windowViews().get(0);
    }

    private void goToAuthentication() {
        ((LockScreenViewPager) lockView().findViewById(R.id.lock_pager)).goToAuthentication();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String text(int id) {
        return text(lockView().findViewById(id));
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    @Test
    public void screenOffShowsTheLockOnlyWhileTheLockscreenIsOn() throws Exception {
        // The saved package list must reach the notification service when the lock comes up.
        PreferenceUtils.saveNotificationPackages(app, Collections.singletonList("com.chat"));
        NotificationService notifications = Robolectric.buildService(NotificationService.class).create().get();
        notifications.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        PurchaseManager.getInstance().toggleLockscreen();
        // Toggling the lockscreen queues a start of the screen-off service, and screen-off then
        // queues the view service; each queued start is handed to startNextService.
        startNextService();
        screenOff();
        startNextService();
        assertTrue(windowViews().get(0) instanceof LockView);
        assertEquals(Collections.singleton("com.chat"), notifications.getAllowedPackages());

        PurchaseManager.getInstance().toggleLockscreen();
        // Toggling off queues a start with disable_lock, after which screen-off starts nothing.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("disable_lock", false));
        screenOff();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutOverlayPermissionTheUserIsAskedAndTheServiceStops() {
        // Without overlay permission the service asks for it, clears the lock-was-on flag, stops
        // itself and adds no view.
        ShadowSettings.setCanDrawOverlays(false);
        LockScreenService.setLockWasOn(app, true);
        LockViewService service = showLock().get();
        assertEquals(NoDrawOverlayPermissionActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(LockScreenService.isLockWasOn(app));
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void timeDateBatteryWifiAndSignalShowAndAnAlarmChangeDismisses() {
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        // A quoted format makes the time text the literal tick, whatever the clock says.
        PreferenceUtils.setTimeFormat(app, "'tick'");
        showLock();
        ViewGroup clock = lockView().findViewById(R.id.v_center_time_date);
        ((TextView) clock.getChildAt(1)).setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        // Level 45 of scale 100 while charging shows as 45% charging.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Arrays.asList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build())).build());
        idle();
        // The date follows the EEEE, MMMM d pattern, so the expected text is built from today's
        // date.
        assertEquals("tick " + new SimpleDateFormat("EEEE, MMMM d").format(new Date()),
                text(clock.getChildAt(0)) + " " + text(clock.getChildAt(1)));
        // Wi-Fi RSSI -50 fills four of four dots, and GSM RSSI -100 fills two of four after the
        // operator name.
        assertEquals("45% charging Wi-Fi \u25CF\u25CF\u25CF\u25CF Carrier \u25CF\u25CF\u25CB\u25CB",
                text(R.id.lock_battery) + " " + text(R.id.lock_wifi) + " " + text(R.id.lock_cell));

        // A change to the next-alarm setting dismisses the lock.
        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), null);
        idle();
        assertTrue(windowViews().isEmpty());
    }

    private int rotation() {
        // Reads the auto-rotate setting, or -1 when it is unset.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1);
    }

    /**
     * Clicks the view tagged with each character, such as the digit keys of the PIN pad.
     */
    private void press(String keys) {
        for (char key : keys.toCharArray())
            lockView().findViewWithTag(String.valueOf(key)).performClick();
    }

    @Test
    public void unlockWithThePinOffOrTheRightPinStartsWhatWasOpenedAndRestoresAutoRotate() {
        // Auto-rotate on; the lock turns it off while shown and must turn it back on when the lock
        // goes.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        showLock();
        assertEquals(0, rotation());
        Intent camera = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        // Opening an intent from the lock removes the lock and starts that intent.
        lockView().open(camera);
        idle();
        assertTrue(windowViews().isEmpty());
        assertEquals(camera, shadowOf(app).getNextStartedActivity());
        assertEquals(1, rotation());

        // The PIN counts only once saved and enabled; a wrong PIN shows the wrong-PIN text and the
        // right one removes the lock.
        PinConfig pin = PreferenceUtils.getPinConfig(app);
        pin.setPin("1234");
        PreferenceUtils.savePinConfig(app, pin);
        PreferenceUtils.setPinEnabled(app, true);
        showLock();
        goToAuthentication();
        press("1235");
        assertEquals(app.getString(R.string.pin_wrong), text(R.id.lock_pin_entered));
        press("1234");
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void aLockStoppedFromOutsideTakesItsViewAwayRestoresAutoRotateAndStopsListening() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // Destroying the service from outside removes the view, restores auto-rotate and stops
        // listening to telephony.
        showLock().destroy();
        assertTrue(windowViews().isEmpty());
        assertEquals(1, rotation());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void withFingerprintOnTheAuthPageAsksForAFingerAndOnlyARecognisedOneUnlocks() {
        PreferenceUtils.setFingerprintEnabled(app, true);
        showLock();
        goToAuthentication();
        ArrayList<View> hint = new ArrayList<>();
        // Exactly one view carries the touch-sensor hint text.
        lockView().findViewsWithText(hint, app.getString(R.string.fingerprint_touch), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, hint.size());
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // A failed read keeps the lock; a success removes it once the looper runs.
        sensor.authenticationFails();
        assertFalse(windowViews().isEmpty());
        sensor.authenticationSucceeds();
        idle();
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void callsHideTheLockAndCallIdleShowsItAgain() throws Exception {
        Robolectric.buildService(LockScreenService.class).create();
        ServiceController<LockViewService> overlay = showLock();
        LockScreenService.setLockWasOn(app, true);
        // Ringing makes the screen-off service start the view service with the stop extra, while
        // the lock-was-on flag stays set so the idle state can show the lock again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent hide = shadowOf(app).getNextStartedService();
        assertTrue(hide.getBooleanExtra(BaseLockScreenService.EXTRA_VIEW_SERVICE_STOP, false));
        // Delivering that intent as start id 2 removes the lock view.
        overlay.withIntent(hide).startCommand(0, 2);
        assertTrue(windowViews().isEmpty());
        assertTrue(LockScreenService.isLockWasOn(app));
        // Back to idle, the next queued start brings the lock view back.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        startNextService();
        assertTrue(windowViews().get(0) instanceof LockView);
    }

    @Test
    public void callIdleWakesTheScreenOnlyWithWakeScreenOnAndNothingNear() {
        // Wake screen on, a proximity sensor present and the screen off.
        new AppPreferences(app).put("wake_screen", true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        showLock();
        // Distance 0 counts as near, so the first idle takes no wake lock, which the assertNull on
        // the second pass checks; distance 5 then lets idle take one.
        for (float distance : new float[]{0, 5}) {
            assertNull(ShadowPowerManager.getLatestWakeLock());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{distance}).build());
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
        // The wake lock is tagged with the base service's name.
        assertEquals("BaseLockScreenService", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
    }

    @Test
    public void unlockVibratesOnlyWhileTheLockIsActiveAndVibrationIsOn() {
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        showLock();
        goToAuthentication();
        assertFalse(shadowOf(vibrator).isVibrating());
        PreferenceUtils.setVibrationEnabled(app, true);
        // A lock stopped with the stop extra and destroyed must not vibrate, even with vibration
        // on.
        showLock().withIntent(new Intent().putExtra(BaseLockScreenService.EXTRA_VIEW_SERVICE_STOP, true)).startCommand(0, 2).destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
        showLock();
        goToAuthentication();
        // With vibration on, reaching the authentication page vibrates for 200 ms.
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }
}
