/*
 * Runs a lock screen as a window overlay owned by a started service. onCreate posts setup to the
 * main handler. If the app may not draw overlays, setup opens a permission screen and stops the
 * service. Otherwise it goes foreground, turns off auto-rotate, adds the subclass-built LockView
 * to the window and registers time, battery, alarm, phone-state, Wi-Fi and, when wake-screen is
 * enabled, proximity listeners that push updates into that view. The lock ends through
 * dismissLock, which removes the view, restores rotation and stops the service, and onDestroy then
 * unregisters the listeners.
 */
package com.caldano.lockscreentemplate.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.caldano.lockscreentemplate.R;
import com.caldano.lockscreentemplate.activity.NoDrawOverlayPermissionActivity;
import com.caldano.lockscreentemplate.b.Logger;
import com.caldano.lockscreentemplate.c.ServiceCallback;
import com.caldano.lockscreentemplate.d.CallStateListener;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.util.BatteryUtils;
import com.caldano.lockscreentemplate.util.DeviceUtils;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.PermissionUtils;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.caldano.lockscreentemplate.util.WindowUtils;
import com.caldano.lockscreentemplate.ui.view.LockView;

public abstract class BaseLockScreenService extends Service implements ServiceCallback,
                                                                       CallStateListener.CallStateCallback {

    /**
     * Boolean extra key: a start intent carrying true makes the service dismiss the lock without
     * clearing the lock-was-on flag.
     */
    public final static String EXTRA_VIEW_SERVICE_STOP =
            BaseLockScreenService.class.getCanonicalName() + ".EXTRA_SHOULD_VIEW_SERVICE_STOP";
    private static final String LOG_TAG = BaseLockScreenService.class.getSimpleName();
    /**
     * Static, so the last proximity reading outlives a single service instance in the process; the
     * start value of 0 never passes the check in wakeScreen.
     */
    private static float proximityLevel = 0;
    protected Intent activityIntent;
    protected PendingIntent pendingAction;
    Logger logger;
    /**
     * True from the end of initLockScreen until dismissLock; while it is true, lockView, vibrator
     * and the listeners exist, and onDestroy uses it to tell an outside stop from a dismissal.
     */
    private boolean lockActive;
    private boolean vibrateEnabled;
    private LockView lockView;
    private Vibrator vibrator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private BroadcastReceiver screenReceiver;
    private AlarmObserver alarmObserver;
    private PowerManager.WakeLock wakeLock;
    private boolean wakeScreenEnabled;
    private CellInfo cellInfo;
    private WifiManager wifiManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private SensorEventListener proximityListener;
    private CallStateListener callStateListener;
    /**
     * Created on the thread that constructs the service, so the posted setup and the alarm
     * observer callbacks run on that looper; dismissLock empties its queue.
     */
    private Handler handler = new Handler();
    /**
     * Final and created up front, so registration and unregistration use the same receiver
     * instance.
     */
    private final WifiSignalReceiver wifiReceiver = new WifiSignalReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e(LOG_TAG, "onCreate: " + Long.toString(System.nanoTime()));

        logger = new Logger(LOG_TAG);
        // Setup is posted rather than run inline, so it happens after onCreate returns, and it is
        // dropped if dismissLock clears the handler before it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without overlay permission the user is sent to a permission activity, which
                // needs NEW_TASK because it is started from a service, and the lock is dismissed
                // permanently.
                if (!PermissionUtils.canDrawOverlays(getApplicationContext())) {
                    Intent intent = new Intent(BaseLockScreenService.this, NoDrawOverlayPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    dismissLock(false);
                    return;
                }

                initLockScreen();
            }
        });

        logger.log("end onCreate");
    }

    private void registerProximitySensor() {
        // Keeps the latest proximity reading, used to decide whether the screen may be woken
        proximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // values[0] is the distance reading that wakeScreen compares against 2.
                proximityLevel = event.values[0];
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(proximityListener, proximitySensor,
                                       SensorManager.SENSOR_DELAY_FASTEST);
    }

    private void initLockScreen() {
        logger.log("start init");

        // Goes foreground before the overlay is added, with a transparent small icon on the
        // required notification.
        startForeground(111, new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_transparent)
                .setContentText("Lock Screen is enabled").build());

        // The previous rotation mode is saved here so that restoreAutoRotate can put it back.
        disableAutoRotate();

        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        layoutParams = WindowUtils.createLayoutParams();
        lockView = createLockView(getApplicationContext(), this);
        // applySystemUi must follow this call, because it works on lockView.
        windowManager.addView(lockView, layoutParams);

        applySystemUi();

        // wifiManager must be set before registerWifiReceiver, because WifiSignalReceiver reads it
        // on every broadcast.
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        // Both preferences are read once per start, so later changes take effect only on the next
        // start.
        vibrateEnabled = PreferenceUtils.isVibrationEnabled(getApplicationContext());
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        wakeScreenEnabled = PreferenceUtils.isWakeScreenEnabled(getApplicationContext());

        registerTimeReceiver();
        registerAlarmObserver(handler);
        listenPhoneState();
        registerWifiReceiver();

        // Set only after every registration, so onDestroy's view and rotation cleanup applies only
        // to a lock that finished setup.
        lockActive = true;
        logger.log("end init");

        if (wakeScreenEnabled) {
            registerProximitySensor();
        }
    }

    private void registerWifiReceiver() {
        IntentFilter filter = IntentFactory.createWifiFilter();

        registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        // unregisterReceiver throws for a receiver that was never registered, which is the case
        // when setup never ran.
        try {
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Log.d(LOG_TAG, "start: " + System.currentTimeMillis());
        // Temporary dismissal removes the view and stops the service but keeps the lock-was-on
        // flag. START_NOT_STICKY means the system does not recreate the service after killing it.
        if (intent != null && intent.getBooleanExtra(EXTRA_VIEW_SERVICE_STOP, false)) {
            dismissLock(true);

        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy: " + System.currentTimeMillis());

        // Teardown also runs when setup never ran, so each step checks for null or lockActive, or
        // catches the failure.
        unregisterWifiReceiver();
        unregisterTimeReceiver();
        unregisterAlarmObserver();
        releaseWakeLock();
        // Vibrates only when the service is stopped without dismissLock, because dismissLock
        // clears lockActive before stopSelf.
        vibrateOnUnlock();

        if (sensorManager != null && proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
        }
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // Stopped without dismissLock: the view and auto-rotate are put back here.
        if (lockActive) {
            removeLockView();
            restoreAutoRotate();
        }

        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void applySystemUi() {
        // Flags are applied from KitKat up to, but not including, Oreo.
        if (DeviceUtils.isKitKatOrHigher() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            lockView.setSystemUiVisibility(WindowUtils.getSystemUiFlags());
        }
    }

    /**
     * Remove view from window.
     */
    private void dismissLock(boolean isTemporary) {
        // Clearing lockActive before stopSelf makes onDestroy skip the view removal, the rotation
        // restore and the unlock vibration, all of which are handled here. A permanent dismissal,
        // with isTemporary false, also clears the lock-was-on flag.
        removeLockView();
        lockActive = false;

        com.debug.log.Logger.log("lockWasOn " + isTemporary);
        if (!isTemporary) {
            LockScreenService.setLockWasOn(getApplicationContext(), false);
        }

        restoreAutoRotate();

        handler.removeCallbacksAndMessages(null);
        stopSelf();
    }

    public final void vibrateOnUnlock() {
        Log.d(LOG_TAG, "removeLock: ");

        if (lockActive && vibrateEnabled) {
            vibrator.vibrate(200);
        }
    }

    @Override
    public void onCallIdle() {
        // Each return to idle call state asks for a screen wake, subject to the checks in
        // wakeScreen.
        wakeScreen();
    }

    private void disableAutoRotate() {
        if (PermissionUtils.canWriteSettings(getApplicationContext())) {
            // The value is saved even when it is 0, so a restore writes back the exact earlier
            // mode; only 1 (auto-rotate on) is changed. Without write-settings permission nothing
            // is saved or changed.
            int currentMode = Settings.System.getInt(getContentResolver(),
                                                     Settings.System.ACCELEROMETER_ROTATION, 0);
            PreferenceUtils.saveAutoRotateMode(getApplicationContext(), currentMode);

            if (currentMode == 1) {
                Settings.System.putInt(getContentResolver(),
                                       Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        }
    }

    private void restoreAutoRotate() {
        Log.d(LOG_TAG, "setUserAutoRotateMode: ");

        if (PermissionUtils.canWriteSettings(getApplicationContext())) {
            int currentRotationRule = PreferenceUtils.getAutoRotateMode(getApplicationContext());
            Log.d(LOG_TAG, "chamge! " + currentRotationRule);
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                                   Settings.System.ACCELEROMETER_ROTATION, currentRotationRule);
        }
    }

    private void removeLockView() {
        // isShown skips a view that was never added or was already removed, for which
        // WindowManager.removeView would throw.
        if (lockView != null && lockView.isShown()) {
            windowManager.removeView(lockView);
        }
    }

    private void registerTimeReceiver() {
        screenReceiver = new ScreenEventReceiver();
        IntentFilter filter = IntentFactory.createTimeAndBatteryFilter();
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterTimeReceiver() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    protected void registerAlarmObserver(Handler handler) {
        // Descendant URIs are watched too, and callbacks arrive on the given handler's thread.
        alarmObserver = new AlarmObserver(handler);
        final Uri uriFor = Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED);
        getContentResolver().registerContentObserver(uriFor, true, alarmObserver);
    }

    void unregisterAlarmObserver() {
        if (alarmObserver != null) {
            getContentResolver().unregisterContentObserver(alarmObserver);
            alarmObserver = null;
        }
    }

    @SuppressLint("NewApi")
    protected void wakeScreen() {
        Log.e(LOG_TAG, "wakeLock: ");
        try {
            // With the start reading of 0, or any reading up to 2, the screen is left as it is.
            if (wakeScreenEnabled && (proximityLevel > 2)) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                boolean isScreenOn = DeviceUtils.isInteractiveSupported() ? pm.isInteractive() : pm.isScreenOn();

                if (!isScreenOn) {
                    if (wakeLock == null) {
                        // Created once and reused; ACQUIRE_CAUSES_WAKEUP turns the screen on when
                        // the lock is acquired.
                        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager
                                .ACQUIRE_CAUSES_WAKEUP, LOG_TAG);
                    }

                    if (!wakeLock.isHeld()) {
                        // Timed acquire: the system releases the lock after 100 ms.
                        wakeLock.acquire(100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void releaseWakeLock() {
        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void listenPhoneState() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context
                                                                                                   .TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(this, this, phoneManager);
        phoneManager.listen(callStateListener,
                            PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void updateBattery(Intent battery) {
        try {
            // Power connect and disconnect intents carry no level, so the sticky battery broadcast
            // is read by registering a null receiver, which returns the last battery intent.
            if (!battery.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            boolean isCharging = BatteryUtils.isCharging(status);
            // Fraction of full charge: a level of 45 on a scale of 100 gives 0.45.
            float batteryPct = level / (float) scale;
            lockView.setBatteryLevel(batteryPct, isCharging);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateCellInfo(CellInfo info) {
        if (info == null) {
            // A null report becomes a fixed default CellInfo, so the view always receives a value.
            info = new CellInfo(2, "");
        }
        // Updates the view on the first report and afterwards only when equals reports a change.
        if (cellInfo == null || !cellInfo.equals(info)) {
            cellInfo = info;
            lockView.setCellInfo(cellInfo);
        }
    }

    @Override
    public void onScreenOff() {
        // If both a stored activity and a pending action were set, both fire before the permanent
        // dismissal.
        if (activityIntent != null) {
            launchActivityIntent();
        }

        if (pendingAction != null) {
            sendPendingAction();
        }

        dismissLock(false);
    }

    public void launchActivityIntent() {
        try {
            // setFlags replaces any caller flags with NEW_TASK, which is needed to start an
            // activity from a service.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendPendingAction() {
        try {
            // Failures such as a cancelled PendingIntent are logged, so the dismissal still goes
            // ahead.
            pendingAction.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setActivityIntent(Intent activityIntent) {
        this.activityIntent = activityIntent;
    }

    @Override
    public void setPendingAction(PendingIntent pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Called once per start from initLockScreen, with the application context and this service as
     * callback; the returned view is added to the window.
     */
    protected abstract LockView createLockView(Context applicationContext,
                                               ServiceCallback serviceCallback);

    private final class ScreenEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIMEZONE_CHANGED:
                case Intent.ACTION_TIME_CHANGED:
                    lockView.updateTime();
                    break;
                case Intent.ACTION_DATE_CHANGED:
                    lockView.updateDate();
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    updateBattery(intent);
                    break;
                // Power connect and disconnect intents also go to updateBattery, which fetches the
                // current battery intent for them.
                case Intent.ACTION_POWER_CONNECTED:
                    updateBattery(intent);
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    updateBattery(intent);
                    break;
            }
        }
    }

    private class AlarmObserver extends ContentObserver {

        public AlarmObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            // alarm has been changed
            dismissLock(false);
            // The dismissal above is permanent: it clears the lock-was-on flag and stops the
            // service.
            super.onChange(selfChange);
        }
    }

    private class WifiSignalReceiver extends BroadcastReceiver {
        /**
         * Starts at 5, outside the 0 to 4 range that calculateSignalLevel returns for 5 levels.
         * The first reading with Wi-Fi enabled therefore always reaches the view, while with Wi-Fi
         * off the value stays 5 and nothing is sent.
         */
        private int signalLevel = 5;

        @Override
        public void onReceive(Context context, Intent intent) {
            int newSignalLevel = 5;
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                newSignalLevel = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo()
                                                                          .getRssi(), 5);
            }
            // A change from 3 to 1 updates the view; a repeated 1 does not.
            if (signalLevel != newSignalLevel) {
                signalLevel = newSignalLevel;
                lockView.setWifiLevel(signalLevel);
            }
        }
    }
}
