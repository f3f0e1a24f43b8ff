package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.vending.billing.BillingService;
import com.beldezo.ios.main.util.*;
import com.caldano.lockscreentemplate.domain.pin.PinStyleType;
import com.lomo.iphonex.lock.screen.*;
import com.rm.rmswitch.RMSwitch;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.UCropView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

import static com.caldano.lockscreentemplate.util.PreferenceUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BillingService store = TestSupport.billingService();
    private SettingsActivity settings;

    @Before
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        settings = (SettingsActivity) Robolectric.buildActivity(Class.forName(launcher.getComponent()
                .getClassName()).asSubclass(Activity.class), launcher).setup().get();
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    private boolean on(int id) {
        return ((RMSwitch) view(id)).isChecked();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String opened() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static void choose(int item) {
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
    }

    private void choose(int row, int item) {
        click(row);
        choose(item);
    }

    @Test
    public void firstRunStoresDefaultsAndStartsTheLock() throws Exception {
        assertEquals(PinStyleType.IOS_STYLE, getPinConfig(app).getPinStyleType());
        assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith(".LockScreenService"));
        TestSupport.waitFor(() -> getInstalledPackages(app).contains(app.getPackageName()));
        assertTrue(on(R.id.settings_lockscreen_active_switch) && isLockEnabled(app));
        assertFalse(on(R.id.settings_enable_pin_switch) || isPinEnabled(app));
        assertFalse(shown(R.id.settings_more_security_options) || shown(R.id.settings_features_menu));
    }

    @Test
    public void rowsAndSwitchesToggleTheirSettings() {
        click(R.id.settings_lockscreen_active_layout);
        assertFalse(on(R.id.settings_lockscreen_active_switch) || isLockEnabled(app));
        click(R.id.settings_lockscreen_active_switch);
        assertTrue(isLockEnabled(app));
        click(R.id.settings_enable_vibration);
        assertTrue(on(R.id.settings_enable_vibration_switch));
        click(R.id.settings_enable_vibration_switch);
        assertFalse(isVibrationEnabled(app));
        click(R.id.settings_notifications_roundedcorners);
        assertFalse(view(R.id.settings_roundedcorners_indicator).isActivated() || isRoundedCorners(app));
        click(R.id.settings_unlock_direction);
        assertEquals("Horizontal", ((TextView) view(R.id.settings_unlock_direction_indicator)).getText().toString());
    }

    @Test
    public void pinAndFingerprintSwitches() {
        setFingerprintEnabled(app, true);
        click(R.id.settings_enable_pin_switch);
        assertEquals("PinActivity", opened());
        assertFalse(isFingerprintEnabled(app));

        setPinEnabled(app, true);
        settings.onResume();
        assertTrue(shown(R.id.settings_more_security_options));
        click(R.id.settings_enable_pin_switch);
        assertFalse(shown(R.id.settings_more_security_options) || isPinEnabled(app));

        click(R.id.settings_enable_fingerprint_switch);
        assertEquals("FingerprintSetup", opened());
        assertFalse(isFingerprintEnabled(app));
    }

    @Test
    public void notificationAndMusicRowsAskForAccessFirst() {
        click(R.id.settings_notifications_layout);
        assertEquals("ACTION_NOTIFICATION_LISTENER_SETTINGS", opened());
        click(R.id.settings_music_layout);
        assertEquals("ACTION_NOTIFICATION_LISTENER_SETTINGS", opened());

        String app = this.app.getPackageName() + "/com.";
        Settings.Secure.putString(this.app.getContentResolver(), "enabled_notification_listeners", app
                + "caldano.lockscreentemplate.service.NotificationService:" + app + "beldezo.ios.remotecontroller.MusicService");
        click(R.id.settings_notifications_layout);
        assertEquals("NotificationSettingsActivity", opened());
        click(R.id.settings_music_layout);
        assertEquals("Music Player is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationStyleAndFont() {
        choose(R.id.settings_change_notification_style_layout, 2);
        choose(R.id.settings_change_notification_style_layout, 3);
        assertEquals("InAppBilling", opened());
        assertEquals(2, getNotificationStyleIndex(app, 0));

        choose(R.id.settings_change_text_font_layout, 4);
        assertEquals(4, getFontIndex(app, 1));
        assertEquals(Typeface.create("sans-serif-condensed", 0),
                ((TextView) ((ViewGroup) view(R.id.settings_rate_app_layout)).getChildAt(0)).getTypeface());
    }

    @Test
    public void wallpaperTiersOrACroppedGalleryImage() throws Exception {
        click(R.id.settings_change_wallpaper_layout);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(300, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        choose(0);
        assertEquals(WallpaperSource.PREMIUM, shadowOf(app).getNextStartedActivity().getSerializableExtra("wallpaper.resource"));
        choose(R.id.settings_change_wallpaper_layout, 1);
        assertEquals(WallpaperSource.STANDARD, shadowOf(app).getNextStartedActivity().getSerializableExtra("wallpaper.resource"));

        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap.createBitmap(640, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        choose(R.id.settings_change_wallpaper_layout, 2);
        shadowOf(settings).receiveResult(shadowOf(app).getNextStartedActivity(), -1, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(app).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        UCropView cropView = cropper.findViewById(com.yalantis.ucrop.R.id.ucrop);
        TestSupport.waitFor(() -> cropView.getCropImageView().getDrawable() != null);
        cropper.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        TestSupport.waitFor(cropper::isFinishing);
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap wallpaper = WallpaperStorage.loadWallpaper(app);
        assertEquals(470, wallpaper.getHeight());
        assertEquals(320, wallpaper.getWidth(), 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
    }

    @Test
    public void remoteConfigFillsTheFeaturesMenu() throws Exception {
        File config = new File(app.getCacheDir(), "remote.properties");
        Files.write(config.toPath(), ("option1txt=Camera\noption1url=a.b\noption2txt=Us\noption2url="
                + app.getPackageName() + "\noption3txt=Empty\npremiumDialogInNotifications=true").getBytes());
        System.setProperty("remoteconfig.file", config.getPath());
        ComponentName camera = new ComponentName("a.b", "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        start();
        assertTrue(shown(R.id.settings_features_menu) && isPremiumDialogInNotifications(app));
        assertEquals("Camera", ((TextView) view(R.id.settings_features_option1txt)).getText().toString());
        assertFalse(shown(R.id.settings_features_option2) || shown(R.id.settings_features_option3));
        click(R.id.settings_features_option1);
        assertEquals("market://details?id=a.b&referrer=utm_source%3Dfeatures",
                shadowOf(app).getNextStartedActivity().getDataString());

        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        click(R.id.settings_features_option1);
        assertEquals("Main", opened());
        System.clearProperty("remoteconfig.file");
    }

    @Test
    public void onlyAPurchaseHidesThePremiumRow() throws Exception {
        assertTrue(shown(R.id.activity_settings_upgrade_premium));
        store.grantForTest("premium");
        start();
        assertFalse(shown(R.id.activity_settings_upgrade_premium) || !AppPrefs.isPremium(app));
    }

    @Test
    public void backAsksForARatingAndRowsOpenTheirScreens() throws Exception {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(settings.isFinishing() && opened().equals("RateActivity"));
        AppPrefs.setRated(app, true);
        start();
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(settings.isFinishing() && shadowOf(app).getNextStartedActivity() == null);

        Object[] rowsAndScreens = {R.id.settings_rate_app_layout, "RateActivity", R.id.settings_enable_pin_layout,
                "PinActivity", R.id.settings_change_pin_style,
                "KeypadStyleActivity", R.id.settings_change_email, "RecoveryEmail", R.id.settings_quick_reply,
                "QuickReplySettings", R.id.settings_intruder_selfie, "IntruderSelfieSettings",
                R.id.settings_lockscreen_other_lockers_layout, "OtherLockersActivity",
                R.id.activity_settings_upgrade_premium, "InAppBilling", R.id.settings_disable_system_lock_screen, "SET_NEW_PASSWORD"};
        for (int i = 0; i < rowsAndScreens.length; i += 2) {
            click((Integer) rowsAndScreens[i]);
            assertEquals(rowsAndScreens[i + 1], opened());
        }
        click(R.id.settings_time_format_layout);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
