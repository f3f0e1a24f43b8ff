/*
 * Robolectric tests of the control panel on the lock screen. Each test starts LockViewService,
 * takes the first view it added to the window manager, and then works the panel's toggles, level
 * bars and app shortcuts. Device state is checked through shadowed system services and
 * Settings.System values. showLock must run before any interaction, and open clicks a view and
 * returns the URI of the next activity the application started.
 */
package com.beldezo.ios.main.ui.slidingpanel;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.view.*;
import android.widget.SeekBar;

import com.caldano.lockscreentemplate.service.LockViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.util.concurrent.TimeUnit;

import static android.content.Context.*;
import static android.provider.Settings.System.*;
import static com.lomo.iphonex.lock.screen.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private View showLock() {
        // Overlay permission is granted before the service starts, so the service is able to add
        // its window.
        ShadowSettings.setCanDrawOverlays(true);
        // startCommand(0, 1) passes no flags and start id 1 after create, as the system would.
        Robolectric.buildService(LockViewService.class).create().startCommand(0, 1);
        // Idling for a second lets posted setup finish before the first added view is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WINDOW_SERVICE))).getViews().get(0);
    }

    private String open(View view) {
        view.performClick();
        // The idle gives any posted launch time to run. toUri(0) flattens the intent, so callers
        // can match on part of its action or component.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(app).getNextStartedActivity().toUri(0);
    }

    @Test
    public void togglesFlipTheDeviceStateAndShowIt() {
        ShadowCameraManager cameras = shadowOf((CameraManager) app.getSystemService(CAMERA_SERVICE));
        // A camera "0" and notification-policy access are set up so the flashlight and
        // do-not-disturb toggles have something to act on.
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        NotificationManager notifications = (NotificationManager) app.getSystemService(NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        View lock = showLock();
        for (int toggle : new int[]{control_flashlight, control_round_wifi, control_round_bluetooth,
                control_round_autobrightness, control_rotate, control_disturb}) {
            View view = lock.findViewById(toggle);
            // The state before the click is read from the view, so the loop checks a flip in
            // either direction without assuming where it started.
            boolean on = view.isActivated();
            view.performClick();
            assertEquals(!on, view.isActivated());
        }
        // Wi-Fi was on, the others off.
        assertTrue(cameras.getTorchMode("0") && !((WifiManager) app.getSystemService(WIFI_SERVICE)).isWifiEnabled()
                && BluetoothAdapter.getDefaultAdapter().isEnabled() && getInt(resolver, SCREEN_BRIGHTNESS_MODE, 0) == 1
                && notifications.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // Airplane opens its settings; unlock restores rotation as toggled.
        assertTrue(open(lock.findViewById(control_round_airplane)).contains("AIRPLANE_MODE_SETTINGS"));
        assertEquals(1, getInt(resolver, ACCELEROMETER_ROTATION, 0));
    }

    @Test
    public void barsShowTheLevelsOnOpenAndDraggingSetsThemInProportion() {
        AudioManager audio = (AudioManager) app.getSystemService(AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // 51 of 255 is one fifth, so the brightness bar starts at 2000. Volume 5 starts the volume
        // bar at 3300.
        putInt(resolver, SCREEN_BRIGHTNESS, 51);
        View lock = showLock();
        for (int[] bar : new int[][]{{control_volume, 3300}, {control_brightness, 2000}}) {
            SeekBar view = lock.findViewById(bar[0]);
            assertEquals(bar[1], view.getProgress());
            // Down, then up to a quarter from the top: 75%.
            for (int y : new int[]{4, 2, 1}) {
                // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. y moves from the bottom edge (4/4)
                // to the middle (2/4) to a quarter of the height (1/4), and no ACTION_UP is sent.
                // For brightness, 75% of 255 is 191.25, which is stored as 191.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, y > 3 ? 0 : 2, 10, view.getHeight() * y / 4, 0));
            }
        }
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(191, getInt(resolver, SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void appIconsOpenTheirAppsAfterUnlock() {
        // icons and apps are parallel arrays: each shortcut's started intent must contain the
        // fragment at the same index.
        int[] icons = {control_stopwatch, control_alarm, control_camera, control_settings,
                control_calculator, control_calendar, control_navigation, settings_button};
        String[] apps = {"TIMER", "ALARMS", "CAMERA", "s.SETTINGS", "CALCULATOR", "CALENDAR", "MAPS", "SettingsActivity"};
        for (int i = 0; i < icons.length; i++) {
            // Each icon is clicked on a lock from a fresh showLock call.
            assertTrue(open(showLock().findViewById(icons[i])).contains(apps[i]));
        }
    }
}
