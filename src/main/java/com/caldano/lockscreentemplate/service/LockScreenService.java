/*
 * Runs the lock screen as a sticky background service. When the screen turns off it records that
 * the lock was on and shows the lock through LockController if locking is enabled. A call-state
 * listener hides the lock and stops listening for screen-off while a call rings or is active. When
 * the call goes idle it shows the lock again if it had been on, and re-registers the screen-off
 * receiver. onCreate must run before any callback, since it builds the receivers, wake lock and
 * listener that the later methods use.
 */
package com.caldano.lockscreentemplate.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.debug.log.Logger;
import com.caldano.lockscreentemplate.receiver.ScreenOffReceiver;
import com.caldano.lockscreentemplate.receiver.UserPresentReceiver;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.LockController;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.caldano.lockscreentemplate.ui.view.LockScreenView;

import net.grandcentrix.tray.AppPreferences;

/**
 * Acts as the ScreenOffReceiver's listener, so the screen-off receiver built in onCreate calls
 * back into onScreenOff.
 */
public class LockScreenService extends Service implements ScreenOffReceiver.ScreenOffListener {

    private static final String TAG = LockScreenService.class.getCanonicalName();
    private static final String wakeLockTag = TAG + ".WAKE_LOCK_TAG";

    private LockScreenView lockScreenView;
    private ScreenOffReceiver screenOffReceiver;
    private UserPresentReceiver userPresentReceiver;
    /**
     * Partial wake lock that keeps the CPU running briefly after screen-off so the lock can be
     * shown before the device sleeps.
     */
    private PowerManager.WakeLock wakeLock;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneCallListener;

    @Override
    public void onCreate() {
        super.onCreate();
        lockScreenView = new LockScreenView(this);
        screenOffReceiver = new ScreenOffReceiver(this, lockScreenView);
        userPresentReceiver = new UserPresentReceiver(lockScreenView);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        registerScreenOffReceiver();
        registerUserPresentReceiver();
        //TelephonyManager is used to detect if device is in call or not
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, so the null check
        // is needed before reading the extra.
        if (intent != null && intent.getBooleanExtra("disable_lock", false)) {
            Log.d(TAG, "stop self");
            stopSelf();
        }
        return START_STICKY;
    }

    private void registerScreenOffReceiver() {
        IntentFilter intentFilter = IntentFactory.createScreenOffFilter();
        registerReceiver(screenOffReceiver, intentFilter);
    }

    private void registerUserPresentReceiver() {
        IntentFilter intentFilter = IntentFactory.createUserPresentFilter();
        registerReceiver(userPresentReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Removes any foreground notification before the receivers and call listener are torn
        // down.
        stopForeground(true);
        if (telephonyManager != null && phoneCallListener != null) {
            // LISTEN_NONE detaches the call listener so it stops calling back into a destroyed
            // service.
            telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        }
        unregisterQuietly(screenOffReceiver);
        unregisterQuietly(userPresentReceiver);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Unregistering a receiver that is not registered throws, and the screen-off receiver is
     * unregistered during calls, so failures here are logged and ignored.
     */
    private void unregisterQuietly(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.i(TAG, "unregisterReceiver has thrown an exception");
            Log.i(TAG, e.getMessage());
        }
    }

    @Override
    public void onScreenOff() {
        // Timed acquire releases itself after 5000 ms, so no matching release is needed here;
        // onDestroy releases it only if it is still held.
        wakeLock.acquire(5000L);
        Logger.trace();
        // The flag is stored through AppPreferences under "lockWasON", and PhoneCallListener reads
        // it when a call ends to decide whether to re-show the lock.
        setLockWasOn(getApplicationContext(), true);
        PreferenceUtils.setLockShown(getApplicationContext(), true);
        if (PreferenceUtils.isLockEnabled(getApplicationContext()))
            LockController.getInstance().showLock(getApplicationContext());
    }

    public static void setLockWasOn(Context context, boolean lockWasOn) {
        new AppPreferences(context).put("lockWasON", lockWasOn);
    }

    public static boolean isLockWasOn(Context context) {
        return new AppPreferences(context).getBoolean("lockWasON", false);
    }

    /**
     * The inCall flag turns repeated ringing and off-hook events into a single call-start and a
     * single call-end action; for example, ringing followed by off-hook hides the lock only once.
     * The callback is synchronized so concurrent state changes cannot interleave flag updates.
     */
    public final class PhoneCallListener extends PhoneStateListener {
        private boolean inCall = false;

        @Override
        public synchronized void onCallStateChanged(int callState, String incomingNumber) {
            super.onCallStateChanged(callState, incomingNumber);
            switch (callState) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // Idle also arrives when no call took place, so the restore steps run only
                    // after a call the listener has seen start.
                    if (inCall) {
                        inCall = false;
                        Logger.log(isLockWasOn(getApplicationContext()));
                        if (isLockWasOn(getApplicationContext())) {
                            Logger.trace();
                            LockController.getInstance().showLock(getApplicationContext());
                        }
                        try {
                            // This re-registers with a plain ACTION_SCREEN_OFF filter rather than
                            // IntentFactory's filter, undoing the unregister done when the call
                            // started.
                            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                        } catch (Exception e) {
                            Log.i(TAG, "registerReceiver has thrown an exception at [call state changed => CALL_STATE_IDLE]");
                            Log.i(TAG, e.getMessage());
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Logger.log("Phone:: CALL_STATE_OFFHOOK");
                    if (!inCall) {
                        sendBroadcast(new Intent(IntentFactory.ACTION_CALL_STARTED));
                        inCall = true;
                        LockController.getInstance().hideLock(getApplicationContext());
                        // Screen-off events during a call would show the lock over the call
                        // screen, so the receiver stays off until the call goes idle.
                        unregisterQuietly(screenOffReceiver);
                    }
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    Logger.log("Phone:: CALL_STATE_RINGING");
                    if (!inCall) {
                        sendBroadcast(new Intent(IntentFactory.ACTION_CALL_STARTED));
                        inCall = true;
                        LockController.getInstance().hideLock(getApplicationContext());
                        unregisterQuietly(screenOffReceiver);
                    }
                    break;
                }
            }
        }
    }
}
