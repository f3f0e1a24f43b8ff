package com.caldano.lockscreentemplate.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.caldano.lockscreentemplate.activity.NoDrawOverlayPermissionActivity;
import com.caldano.lockscreentemplate.domain.pin.PinConfig;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.caldano.lockscreentemplate.ui.view.LockView;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.lomo.iphonex.lock.screen.TestSupport;

import net.grandcentrix.tray.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockOverlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    @Before
    public void overlayAllowed() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ServiceController<LockViewService> showLock() {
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

    private String text(int id) {
        return ((TextView) lockView().findViewById(id)).getText().toString();
    }

    @Test
    public void screenOffShowsTheLockOnlyWhileTheLockscreenIsOn() throws Exception {
        PreferenceUtils.saveNotificationPackages(app, Collections.singletonList("com.chat"));
        NotificationService notifications = Robolectric.buildService(NotificationService.class).create().get();
        notifications.onBind(new Intent(NotificationListenerService.SERVICE_INTERFACE));
        PurchaseManager.getInstance().toggleLockscreen();
        TestSupport.startNextService();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        TestSupport.startNextService();
        assertTrue(windowViews().get(0) instanceof LockView);
        assertEquals(Collections.singleton("com.chat"), notifications.getAllowedPackages());

        PurchaseManager.getInstance().toggleLockscreen();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("disable_lock", false));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutOverlayPermissionTheUserIsAskedAndTheServiceStops() {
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
        PreferenceUtils.setTimeFormat(app, "'tick'");
        showLock();
        ViewGroup clock = (ViewGroup) lockView().findViewById(R.id.v_center_time_date);
        ((TextView) clock.getChildAt(1)).setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-50);
        shadowOf(wifi).setConnectionInfo(info);
        app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.<CellSignalStrength>singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build())).build());
        idle();
        assertEquals("tick", ((TextView) clock.getChildAt(0)).getText().toString());
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()), ((TextView) clock.getChildAt(1)).getText().toString());
        assertEquals("45% charging", text(R.id.lock_battery));
        assertEquals("Wi-Fi \u25CF\u25CF\u25CF\u25CF", text(R.id.lock_wifi));
        assertEquals("Carrier \u25CF\u25CF\u25CB\u25CB", text(R.id.lock_cell));

        app.getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), null);
        idle();
        assertTrue(windowViews().isEmpty());
    }

    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            lockView().findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    @Test
    public void unlockWithThePinOffOrTheRightPinStartsWhatWasOpenedAndRestoresAutoRotate() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        showLock();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        Intent camera = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        lockView().open(camera);
        idle();
        assertTrue(windowViews().isEmpty());
        assertEquals(camera, shadowOf(app).getNextStartedActivity());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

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
    public void callsHideTheLockAndCallIdleShowsItAgain() throws Exception {
        Robolectric.buildService(LockScreenService.class).create();
        ServiceController<LockViewService> overlay = showLock();
        LockScreenService.setLockWasOn(app, true);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent hide = shadowOf(app).getNextStartedService();
        assertTrue(hide.getBooleanExtra(BaseLockScreenService.EXTRA_VIEW_SERVICE_STOP, false));
        overlay.withIntent(hide).startCommand(0, 2);
        assertTrue(windowViews().isEmpty());
        assertTrue(LockScreenService.isLockWasOn(app));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestSupport.startNextService();
        assertTrue(windowViews().get(0) instanceof LockView);
    }

    @Test
    public void callIdleWakesTheScreenOnlyWithWakeScreenOnAndNothingNear() {
        new AppPreferences(app).put("wake_screen", true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        showLock();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0}).build());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNull(ShadowPowerManager.getLatestWakeLock());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5}).build());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("BaseLockScreenService", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
    }

    @Test
    public void unlockVibratesOnlyWhileTheLockIsActiveAndVibrationIsOn() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        showLock();
        goToAuthentication();
        assertFalse(shadowOf(vibrator).isVibrating());
        PreferenceUtils.setVibrationEnabled(app, true);
        ServiceController<LockViewService> overlay = showLock();
        overlay.withIntent(new Intent().putExtra(BaseLockScreenService.EXTRA_VIEW_SERVICE_STOP, true)).startCommand(0, 2).destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
        showLock();
        goToAuthentication();
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }
}
