/*
 * Backs the control centre panel. panel() builds the view and wires a new instance as both its
 * action and app listener; the constructor reads the current Wi-Fi, Bluetooth, airplane,
 * brightness, rotation and do-not-disturb states into it. Toggles change the system setting and
 * then push the new state to the panel. Those that need a user grant, or that apps can't change,
 * instead hand an intent to the LockScreenCallback, which opens it after unlock. App icons go the
 * same way.
 */
package com.beldezo.ios.main.ui.slidingpanel;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;
import android.provider.Settings;

import com.beldezo.ios.main.ui.settings.SettingsActivity;
import com.beldezo.ios.main.ui.view.NewSlidingPanelView;
import com.caldano.lockscreentemplate.listener.LockScreenCallback;
import com.caldano.lockscreentemplate.util.PermissionUtils;
import com.caldano.lockscreentemplate.util.PreferenceUtils;

/**
 * The lock screen's shortcuts, and the control centre's work: its toggles and bars change
 * Android's own settings, and its app icons open their apps through the lock, after unlock.
 */
public class SlidingPanels implements NewSlidingPanelView.SlidingPanelActionListener,
        NewSlidingPanelView.SlidingPanelAppsListener {
    private final Context context;
    private final NewSlidingPanelView panel;
    private final LockScreenCallback lock;
    private final ContentResolver resolver;
    private final WifiManager wifiManager;
    private final AudioManager audioManager;
    private final NotificationManager notificationManager;
    /**
     * The torch state as this class last set it, starting false; it changes only after a
     * successful setTorchMode.
     */
    private boolean torchOn;

    /** Opens the camera for still pictures. */
    public static Intent camera() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }

    /** The control centre's page of the lock screen, showing the current states. */
    public static NewSlidingPanelView panel(Context context, LockScreenCallback lock) {
        NewSlidingPanelView panel = new NewSlidingPanelView(context);
        SlidingPanels panels = new SlidingPanels(context, panel, lock);
        panel.setSlidingPanelActionListener(panels);
        panel.setSlidingPanelAppsListener(panels);
        return panel;
    }

    private SlidingPanels(Context context, NewSlidingPanelView panel, LockScreenCallback lock) {
        this.context = context;
        this.panel = panel;
        this.lock = lock;
        resolver = context.getContentResolver();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        panel.setWifiState(wifiManager.isWifiEnabled());
        panel.setBluetoothState(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Airplane mode is read from Settings.Global, where 1 means on. It is only read here,
        // never written.
        panel.setAirplaneModeState(Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
        panel.setAutoBrightessState(isAutoBrightness());
        // Rotation reflects the app's saved mode, not Settings.System, for the reason given at
        // onRotationToggled.
        panel.setScreenRotationState(PreferenceUtils.getAutoRotateMode(context) == 1);
        // Any filter above INTERRUPTION_FILTER_ALL (priority, alarms only or none) counts as do
        // not disturb being on.
        panel.setDndStatus(notificationManager.getCurrentInterruptionFilter()
                > NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    private boolean isAutoBrightness() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /** Settings.System takes the user's grant: without it, the grant's page opens after unlock. */
    private boolean canWriteSettings() {
        // When this returns false the grant page is already being opened, so callers just skip
        // their write.
        if (PermissionUtils.canWriteSettings(context)) {
            return true;
        }
        lock.open(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + context.getPackageName())));
        return false;
    }

    @Override
    public void onWifiToggled() {
        boolean on = !wifiManager.isWifiEnabled();
        // The panel shows the requested state at once instead of waiting for Wi-Fi to report its
        // new state.
        wifiManager.setWifiEnabled(on);
        panel.setWifiState(on);
    }

    @Override
    public void onBluetoothToggled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean on = !adapter.isEnabled();
        if (on) {
            adapter.enable();
        } else {
            adapter.disable();
        }
        panel.setBluetoothState(on);
    }

    /** Apps can't switch airplane mode: its settings page opens. */
    @Override
    public void onAirplaneToggled() {
        lock.open(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    @Override
    public void onAutoBrightnessToggled() {
        // The new mode is worked out before the grant check. Without the grant nothing is written
        // and the panel keeps its old state.
        boolean on = !isAutoBrightness();
        if (canWriteSettings()) {
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, on
                    ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            panel.setAutoBrightessState(on);
        }
    }

    /**
     * The lock keeps rotation off while it shows and writes the saved mode back to Settings.System
     * when it goes (BaseLockScreenService): the toggle changes that saved mode.
     */
    @Override
    public void onRotationToggled() {
        if (canWriteSettings()) {
            // 1 - mode flips between 0 and 1: a stored 0 gives 1, and a stored 1 gives 0.
            int mode = 1 - PreferenceUtils.getAutoRotateMode(context);
            PreferenceUtils.saveAutoRotateMode(context, mode);
            panel.setScreenRotationState(mode == 1);
        }
    }

    /** Do not disturb lets priority interruptions through; it takes the user's grant, as writing settings does. */
    @Override
    public void onDndToggled() {
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            lock.open(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
            return;
        }
        // on is true when the current filter is ALL or lower, so priority is set. Any stricter
        // filter is reset to ALL.
        boolean on = notificationManager.getCurrentInterruptionFilter() <= NotificationManager.INTERRUPTION_FILTER_ALL;
        notificationManager.setInterruptionFilter(on
                ? NotificationManager.INTERRUPTION_FILTER_PRIORITY : NotificationManager.INTERRUPTION_FILTER_ALL);
        panel.setDndStatus(on);
    }

    /** Android tells no torch state: the panel starts with it off. */
    @Override
    public void onFlashlightToggled() {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first camera id is used. torchOn and the panel change only if setTorchMode
            // doesn't throw; a CameraAccessException leaves both unchanged.
            cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], !torchOn);
            torchOn = !torchOn;
            panel.setFlashLightStatus(torchOn);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /** Levels are 0-100, as the bars give them. */
    @Override
    public void onVolumeChanged(int volumeLevel) {
        // level × max is computed in integers, then divided by 100f and rounded: 60 with a maximum
        // of 15 gives 900 / 100 = 9. The 0 flags show no volume UI and play no sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                Math.round(volumeLevel * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100f), 0);
    }

    @Override
    public void onBrightnessChanged(int brightnessLevel) {
        if (canWriteSettings()) {
            // Settings.System brightness runs 0-255, so 2.55 scales the 0-100 bar: 50 gives 127.5,
            // which rounds to 128. Without the grant nothing is written.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.round(brightnessLevel * 2.55f));
        }
    }

    @Override
    public void onVolumeReady() {
        // Inverse of onVolumeChanged as a percentage: volume 9 of a maximum of 15 gives 60.
        panel.setVolumeLevel(100f * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onBrightnessReady() {
        // Inverse of onBrightnessChanged: 128 gives about 50.2, and a missing value reads as 0.
        panel.setBrightnessLevel(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0) / 2.55f);
    }

    @Override
    public void onStopwatchClicked() {
        // The stopwatch icon opens the set-timer action.
        lock.open(new Intent(AlarmClock.ACTION_SET_TIMER));
    }

    @Override
    public void onAlarmClicked() {
        lock.open(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    @Override
    public void onCalculatorClicked() {
        // makeMainSelectorActivity lets the system pick an app in the calculator category; the
        // calendar and maps icons below work the same way.
        lock.open(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR));
    }

    @Override
    public void onCameraClicked() {
        lock.open(camera());
    }

    @Override
    public void onCalendarClicked() {
        lock.open(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR));
    }

    @Override
    public void onNavigationClicked() {
        lock.open(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MAPS));
    }

    /** The device's settings. */
    @Override
    public void onSettingsClicked() {
        lock.open(new Intent(Settings.ACTION_SETTINGS));
    }

    /** This app's settings. */
    @Override
    public void onSettingsButtonClicked() {
        lock.open(new Intent(context, SettingsActivity.class));
    }
}
