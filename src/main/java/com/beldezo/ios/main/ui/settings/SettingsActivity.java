/*
 * Runs the lock-screen app's settings screen. It ties each row of the layout to a toggle, a dialog
 * or a launched activity, and keeps the on-screen switches and indicators in step with stored
 * settings. onCreate sets the order: ads, first-run lockscreen defaults, the permission helper,
 * view binding, and then the asynchronous remote-config fetch and billing query, whose callbacks
 * later fill in the feature menu and the premium row. Most settings live in the PurchaseManager
 * singleton and in PreferenceUtils/AppPrefs, and refreshIndicators re-reads them after each change
 * and in onResume. A picked gallery image goes through a crop step before it is stored as the
 * wallpaper.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.debug.log.Logger;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.caldano.homeadslibrary.view.HomeAdsBanner;
import com.caldano.lockscreentemplate.domain.pin.PinConfig;
import com.caldano.lockscreentemplate.domain.pin.PinStyleType;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.util.DeviceUtils;
import com.caldano.lockscreentemplate.util.DisplayUtils;
import com.caldano.lockscreentemplate.util.LockController;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.main.permissions.PermissionManager;
import com.beldezo.ios.main.permissions.PermissionType;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.beldezo.ios.main.ui.view.FeatureIndicatorView;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.AppPrefs;
import com.beldezo.ios.main.util.ThemeUtil;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.beldezo.ios.main.util.billing.BillingHelper;
import com.beldezo.ios.main.util.billing.BillingResult;
import com.beldezo.ios.main.util.billing.Inventory;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.NotificationRemoteControllerService;
import com.lomo.iphonex.lock.screen.R;
import com.rm.rmswitch.RMSwitch;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance takes all user input: it is the click listener for the rows, the observer for the
 * four RMSwitch toggles and the PermissionManager callback, and it dispatches on view id or
 * permission type.
 */
@SuppressWarnings("unused")
public class SettingsActivity extends AppCompatActivity
        implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener,
        PermissionManager.PermissionCallback, RMSwitch.RMSwitchObserver {

    private static final String tag = SettingsActivity.class.getSimpleName();

    private LinearLayout rateAppLayout;
    private AlertDialog rateDialog;

    private LinearLayout lockscreenActiveLayout;

    private LinearLayout notificationsLayout;
    private FeatureIndicatorView notificationsIndicator;

    private LinearLayout musicLayout;
    private LinearLayout otherLockersLayout;
    private LinearLayout enablePinLayout;
    private LinearLayout changePinLayout;
    private LinearLayout changePinStyleLayout;
    private LinearLayout changeEmailLayout;
    private LinearLayout disableSystemLockLayout;
    private LinearLayout timeFormatLayout;
    private LinearLayout changeWallpaperLayout;
    private LinearLayout changeNotificationStyleLayout;
    private LinearLayout changeTextFontLayout;
    private LinearLayout changeUnlockTextLayout;
    private LinearLayout vibrationLayout;
    /**
     * Written only by the inventory callback in queryPurchases; the premium checks in onResume and
     * the notification style dialog ask PurchaseManager instead.
     */
    private boolean isPremium = false;
    private LinearLayout premiumLayout;

    private FeatureIndicatorView musicIndicator;
    private FeatureIndicatorView quickReplyIndicator;

    private LinearLayout quickReplyLayout;
    private LinearLayout intruderSelfieLayout;
    private LinearLayout moreSecurityLayout;
    private LinearLayout fingerprintLayout;


    private LinearLayout featuresMenu;
    /**
     * Three slots, one for each remote-config key pair option1 to option3; index i of these two
     * arrays and of optionTexts/optionUrls always refers to the same option.
     */
    private LinearLayout[] featureOptionLayouts = new LinearLayout[3];
    private TextViewWithFont[] featureOptionTexts = new TextViewWithFont[3];

    private FeatureIndicatorView roundedCornersIndicator;
    private LinearLayout roundedCornersLayout;
    private LinearLayout unlockDirectionLayout;
    private TextViewWithFont unlockDirectionIndicator;

    private InterstitialAd interstitialAd;
    private RMSwitch lockscreenActiveSwitch;
    private RMSwitch enablePinSwitch;
    private RMSwitch vibrationSwitch;
    private RMSwitch fingerprintSwitch;
    private PermissionManager permissionManager;
    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;
    private BillingHelper billingHelper;
    /**
     * Allocated in loadRemoteConfig before the fetch starts, so the completion callback has arrays
     * to write into.
     */
    private String[] optionTexts;
    private String[] optionUrls;
    /**
     * Request code for the FingerprintSetup screen; onActivityResult here acts only on codes 113
     * and 1919.
     */
    private int fingerprintRequestCode = 8249;

    /**
     * Releases the billing connection opened by initBilling; the null check covers a destroy that
     * comes before initBilling has run.
     */
    @Override
    protected void onDestroy() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
        Log.e(tag, "onDestroy");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);
        analytics = FirebaseAnalytics.getInstance(this);

        initAds();
        initLockscreen();
        initPermissions();
        // Must come before refreshIndicators and before the remote-config and billing callbacks,
        // because all of them write to the views bound here.
        findViews();

        loadRemoteConfig();

        refreshIndicators();
        // Only writes debug log lines; nothing reads a result from it.
        printKeyHashes(this);

        ((HomeAdsBanner) findViewById(R.id.home_ad_settings_banner)).setPremium(PurchaseManager.getInstance().isPremium());

        // Runs last, and its inventory callback hides premiumLayout, which findViews has already
        // bound by then.
        initBilling();
    }

    /**
     * The completion listener is attached with this activity as its scope, so it runs on the main
     * thread and is tied to the activity's lifecycle.
     */
    private void loadRemoteConfig() {
        optionTexts = new String[3];
        optionUrls = new String[3];

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(settings);

        OnCompleteListener listener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Fetched values reach getString/getBoolean only after activateFetched, so
                    // every read below has to follow this call.
                    remoteConfig.activateFetched();

                    optionTexts[0] = remoteConfig.getString("option1txt");
                    optionUrls[0] = remoteConfig.getString("option1url");

                    optionTexts[1] = remoteConfig.getString("option2txt");
                    optionUrls[1] = remoteConfig.getString("option2url");

                    optionTexts[2] = remoteConfig.getString("option3txt");
                    optionUrls[2] = remoteConfig.getString("option3url");

                    setupFeatureOptions(optionTexts, optionUrls);

                    // Persisted through PreferenceUtils and also recorded as either the _T or the
                    // _F analytics event.
                    Boolean premiumDialog = remoteConfig.getBoolean("premiumDialogInNotifications");
                    PreferenceUtils.setPremiumDialogInNotifications(SettingsActivity.this, premiumDialog);

                    if (premiumDialog) {
                        analytics.logEvent("premium_dialog_show_T", null);
                    } else {
                        analytics.logEvent("premium_dialog_show_F", null);
                    }

                } else {
                    Logger.log("remote config error " + task.getException().getMessage());
                }
            }
        };
        // cacheExpired holds the developer-mode flag from the active settings. When it is true,
        // fetch(0) bypasses cached values; otherwise fetch() uses the library's default cache
        // expiration.
        boolean cacheExpired = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
        if (cacheExpired) {
            remoteConfig.fetch(0).addOnCompleteListener(this, listener);
        } else {
            remoteConfig.fetch().addOnCompleteListener(this, listener);
        }
    }

    /**
     * Shows option i only when its text and url are both non-empty and the url does not contain
     * this app's package name; otherwise that row is hidden. Example: texts {"A","B",""} and urls
     * {"x.y","",""} show option 0 only and make the menu visible. The menu is only ever switched
     * to VISIBLE here, so with no valid option it keeps the visibility set in the layout.
     */
    private void setupFeatureOptions(final String[] texts, final String[] urls) {
        Boolean isVisibleAtLeastOneOption = false;
        for (int i = 0; i < 3; i++) {
            if (!texts[i].isEmpty() && !urls[i].isEmpty() && !urls[i].contains(getPackageName())) {
                // Copied into a final local so each listener captures its own iteration's url.
                final String url = urls[i];
                isVisibleAtLeastOneOption = true;
                featureOptionTexts[i].setText(texts[i]);

                featureOptionLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Logger.trace();
                        // The url is used as a package name. An installed app is launched
                        // directly; otherwise its store page opens with a features referrer.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(url);
                        if (launchIntent != null) {
                            startActivity(launchIntent); //null pointer check in case package name was not found
                        } else {
                            RateActivity.openStorePage(SettingsActivity.this, "id=" + url + "&referrer=utm_source%3Dfeatures");
                        }
                    }
                });

            } else {
                featureOptionLayouts[i].setVisibility(View.GONE);
            }
        }

        if (isVisibleAtLeastOneOption) {
            featuresMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * queryPurchases runs even after a failed setup; failures there arrive either as a failure
     * result or as an exception caught in queryPurchases.
     */
    private void initBilling() {
        billingHelper = new BillingHelper(this, getString(R.string.inapp));
        billingHelper.startSetup(new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    Logger.log("Problem setting up In-app Billing: " + result);
                }
                queryPurchases();
            }
        });
    }

    private void queryPurchases() {
        BillingHelper.InventoryListener listener = new BillingHelper.InventoryListener() {
            @Override
            public void onInventoryLoaded(BillingResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Logger.trace();
                } else {
                    // Premium status means owning the purchase named "premium". It is stored in
                    // AppPrefs, and the premium row is hidden only on a positive result; nothing
                    // here shows it again.
                    isPremium = inventory.hasPurchase("premium");
                    AppPrefs.setPremium(SettingsActivity.this, isPremium);
                    if (isPremium) {
                        AppPrefs.setPremium(getApplicationContext(), true);
                        premiumLayout.setVisibility(View.GONE);
                    }
                }
                // Disposed as soon as the first inventory result arrives, whether it succeeded or
                // failed.
                if (billingHelper != null) {
                    billingHelper.dispose();
                }
            }
        };
        // Both exception branches only print the stack trace, so the premium row keeps its current
        // visibility.
        try {
            billingHelper.queryInventory(listener);
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes Google Mobile Ads and loads a Facebook interstitial that is shown as soon as it
     * finishes loading, while the settings screen is starting. Errors are logged and all other ad
     * events are ignored.
     */
    private void initAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                Logger.log(error);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                // Re-checks the loaded state right before show().
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Can only make the fingerprint row visible, never hide it. It requires device support, a
     * granted USE_FINGERPRINT permission and detected hardware. Called from onResume, so a
     * permission granted elsewhere takes effect on return.
     */
    private void checkFingerprintAvailability() {
        if (DeviceUtils.supportsFingerprint()) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) ==
                    PackageManager.PERMISSION_GRANTED &&
                    fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                fingerprintLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On first run it writes the defaults (an empty PIN config in iOS style, PIN off, lockscreen
     * on), starts the lock controller and the background package scan, and applies the theme.
     */
    private void initLockscreen() {
        if (PreferenceUtils.isFirstRun(getApplicationContext())) {
            PinConfig pinSettings = PinConfig.createEmpty();
            pinSettings.setPinStyleType(PinStyleType.IOS_STYLE);
            PreferenceUtils.savePinConfig(this, pinSettings);
            PreferenceUtils.setPinEnabled(this, false);
            PreferenceUtils.setLockscreenEnabled(getApplicationContext(), true);
            LockController.getInstance().init(this);
            // The installed-package scan runs on its own thread.
            new InstalledPackagesThread(this).start();
            ThemeUtil.applyTheme(this);
        }
    }

    // Logs the SHA hashes of the signing certificates of the given package
    public void printKeyHashes(Context context) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.veara.ios11.locker", PackageManager.GET_SIGNATURES);

            // Each certificate is hashed with the JDK's "SHA" alias (SHA-1) and Base64-encoded
            // with flag 0, which is Base64.DEFAULT and adds a trailing newline. A missing package
            // or algorithm is swallowed, so the method either logs or does nothing.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.d("KeyHash:", hashKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Registers this activity as the callback that PermissionManager reports grants and denials
     * to.
     */
    private void initPermissions() {
        permissionManager = new PermissionManager.Builder(this).setCallback(this).build();
    }

    /**
     * The three feature-option rows get their own listeners later, in setupFeatureOptions. The
     * fingerprint row is driven only by its switch, and moreSecurityLayout only by
     * PurchaseManager.updateSecurityOptions.
     */
    private void findViews() {

        rateAppLayout = (LinearLayout) findViewById(R.id.settings_rate_app_layout);
        lockscreenActiveLayout = (LinearLayout) findViewById(R.id.settings_lockscreen_active_layout);
        notificationsLayout = (LinearLayout) findViewById(R.id.settings_notifications_layout);

        roundedCornersLayout = (LinearLayout) findViewById(R.id.settings_notifications_roundedcorners);
        unlockDirectionLayout = (LinearLayout) findViewById(R.id.settings_unlock_direction);

        musicLayout = (LinearLayout) findViewById(R.id.settings_music_layout);
        otherLockersLayout = (LinearLayout) findViewById(R.id.settings_lockscreen_other_lockers_layout);
        enablePinLayout = (LinearLayout) findViewById(R.id.settings_enable_pin_layout);
        changePinLayout = (LinearLayout) findViewById(R.id.settings_change_pin_layout);
        changePinStyleLayout = (LinearLayout) findViewById(R.id.settings_change_pin_style);
        changeEmailLayout = (LinearLayout) findViewById(R.id.settings_change_email);

        disableSystemLockLayout = (LinearLayout) findViewById(R.id.settings_disable_system_lock_screen);
        timeFormatLayout = (LinearLayout) findViewById(R.id.settings_time_format_layout);
        changeWallpaperLayout = (LinearLayout) findViewById(R.id.settings_change_wallpaper_layout);
        changeNotificationStyleLayout = (LinearLayout) findViewById(R.id.settings_change_notification_style_layout);
        changeTextFontLayout = (LinearLayout) findViewById(R.id.settings_change_text_font_layout);
        changeUnlockTextLayout = (LinearLayout) findViewById(R.id.settings_change_unlock_text);
        vibrationLayout = (LinearLayout) findViewById(R.id.settings_enable_vibration);
        premiumLayout = (LinearLayout) findViewById(R.id.activity_settings_upgrade_premium);

        quickReplyLayout = (LinearLayout) findViewById(R.id.settings_quick_reply);
        intruderSelfieLayout = (LinearLayout) findViewById(R.id.settings_intruder_selfie);
        moreSecurityLayout = (LinearLayout) findViewById(R.id.settings_more_security_options);
        fingerprintLayout = (LinearLayout) findViewById(R.id.settings_enable_fingerprint);

        featuresMenu = (LinearLayout) findViewById(R.id.settings_features_menu);
        featureOptionLayouts[0] = (LinearLayout) findViewById(R.id.settings_features_option1);
        featureOptionLayouts[1] = (LinearLayout) findViewById(R.id.settings_features_option2);
        featureOptionLayouts[2] = (LinearLayout) findViewById(R.id.settings_features_option3);
        featureOptionTexts[0] = (TextViewWithFont) findViewById(R.id.settings_features_option1txt);
        featureOptionTexts[1] = (TextViewWithFont) findViewById(R.id.settings_features_option2txt);
        featureOptionTexts[2] = (TextViewWithFont) findViewById(R.id.settings_features_option3txt);

        roundedCornersIndicator = (FeatureIndicatorView) findViewById(R.id.settings_roundedcorners_indicator);
        unlockDirectionIndicator = (TextViewWithFont) findViewById(R.id.settings_unlock_direction_indicator);
        notificationsIndicator = (FeatureIndicatorView) findViewById(R.id.settings_notifications_indicator);
        musicIndicator = (FeatureIndicatorView) findViewById(R.id.settings_music_indicator);
        quickReplyIndicator = (FeatureIndicatorView) findViewById(R.id.settings_quick_reply_indicator);

        vibrationSwitch = (RMSwitch) findViewById(R.id.settings_enable_vibration_switch);
        lockscreenActiveSwitch = (RMSwitch) findViewById(R.id.settings_lockscreen_active_switch);
        enablePinSwitch = (RMSwitch) findViewById(R.id.settings_enable_pin_switch);
        fingerprintSwitch = (RMSwitch) findViewById(R.id.settings_enable_fingerprint_switch);


        rateAppLayout.setOnClickListener(this);
        lockscreenActiveLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        roundedCornersLayout.setOnClickListener(this);
        unlockDirectionLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        otherLockersLayout.setOnClickListener(this);
        enablePinLayout.setOnClickListener(this);
        changePinLayout.setOnClickListener(this);
        changePinStyleLayout.setOnClickListener(this);
        changeEmailLayout.setOnClickListener(this);
        disableSystemLockLayout.setOnClickListener(this);
        timeFormatLayout.setOnClickListener(this);
        changeWallpaperLayout.setOnClickListener(this);
        changeNotificationStyleLayout.setOnClickListener(this);
        changeTextFontLayout.setOnClickListener(this);
        changeUnlockTextLayout.setOnClickListener(this);
        vibrationLayout.setOnClickListener(this);
        premiumLayout.setOnClickListener(this);
        quickReplyLayout.setOnClickListener(this);
        intruderSelfieLayout.setOnClickListener(this);
        lockscreenActiveSwitch.addSwitchObserver(this);
        vibrationSwitch.addSwitchObserver(this);
        enablePinSwitch.addSwitchObserver(this);
        fingerprintSwitch.addSwitchObserver(this);

    }

    /**
     * Runs again after PinActivity, FingerprintSetup and the other launched screens return. It
     * re-reads premium status, security options, fingerprint availability and the stored
     * fingerprint flag before redrawing the indicators.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Premium bought on the purchase screen hides the upgrade row here on return, without
        // waiting for a new billing query.
        if (PurchaseManager.getInstance().isPremium()) {
            premiumLayout.setVisibility(View.GONE);
        }
        PurchaseManager.getInstance().updateSecurityOptions(moreSecurityLayout);
        checkFingerprintAvailability();
        fingerprintSwitch.setChecked(PurchaseManager.getInstance().isFingerprintEnabled());

        refreshIndicators();
    }

    /**
     * Back is consumed by returning true. Until the app is marked rated, leaving goes through
     * RateActivity; after that the screen just finishes. Other keys return false without calling
     * super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!AppPrefs.isRated(getApplicationContext())) {
                    startActivity(new Intent(this, RateActivity.class));
                    finish();
                } else {
                    finish();
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Request code 113 is matched in onActivityResult, which passes the picked image's URI on to
     * cropWallpaper.
     */
    public void pickImageFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, 113);
    }

    /**
     * Dispatches on the clicked view's id and ignores ids not listed. Rows that change stored
     * state call refreshIndicators so the switches and indicators redraw at once.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_rate_app_layout:
                startActivity(new Intent(this, RateActivity.class));
                break;
            case R.id.settings_lockscreen_active_layout:
                PurchaseManager.getInstance().toggleLockscreen();
                refreshIndicators();
                break;
            case R.id.settings_notifications_roundedcorners:
                toggleRoundedCorners();
                break;
            case R.id.settings_unlock_direction:
                toggleUnlockDirection();
                break;
            case R.id.settings_notifications_layout:
                onNotificationsClicked();
                break;
            case R.id.settings_music_layout:
                onMusicClicked();
                break;
            case R.id.settings_lockscreen_other_lockers_layout:
                startActivity(new Intent(this, OtherLockersActivity.class));
                break;
            case R.id.settings_enable_pin_layout:
                togglePin();

                break;
            case R.id.settings_change_pin_layout:
                startActivityForResult(new Intent(this, PinActivity.class), 112);
                break;
            case R.id.settings_change_pin_style:
                startActivity(new Intent(this, KeypadStyleActivity.class));
                break;
            case R.id.settings_change_email:
                startActivity(new Intent(this, RecoveryEmail.class));
                break;
            case R.id.settings_disable_system_lock_screen:
                // This string is the value of DevicePolicyManager.ACTION_SET_NEW_PASSWORD, which
                // opens the system screen for choosing a device lock.
                startActivity(new Intent("android.app.action.SET_NEW_PASSWORD"));
                break;
            case R.id.settings_time_format_layout:
                showTimeFormatDialog();
                break;
            case R.id.settings_change_wallpaper_layout:
                // checkOrRequest returns true when the permission is already held. Otherwise it
                // asks for it, and onPermissionsGranted shows the dialog later.
                if (permissionManager.checkOrRequest(Manifest.permission.READ_EXTERNAL_STORAGE, PermissionType.WALLPAPER)) {
                    showWallpaperDialog();
                }
                break;
            case R.id.settings_change_notification_style_layout:
                showNotificationStyleDialog();
                break;
            case R.id.settings_change_text_font_layout:
                showFontDialog();
                break;
            case R.id.settings_change_unlock_text:
                DialogHelper.showUnlockTextDialog(this);
                break;
            case R.id.settings_quick_reply:
                startActivity(new Intent(this, QuickReplySettings.class));
                break;
            case R.id.settings_intruder_selfie:
                startActivity(new Intent(this, IntruderSelfieSettings.class));
                break;
            case R.id.settings_enable_vibration:
                PurchaseManager.getInstance().toggleVibration();
                refreshIndicators();
                break;

            case R.id.activity_settings_upgrade_premium:
                openPremium();
                break;
        }
    }

    /**
     * Chooses the access check by device capability: MusicService where supported, else the
     * remote-controller service, else access is assumed. Without access the user is sent to system
     * settings; with it only a toast is shown.
     */
    private void onMusicClicked() {
        boolean hasNotificationAccess = false;
        if (DeviceUtils.supportsMusicService()) {
            hasNotificationAccess = MusicService.isEnabled(getApplicationContext());
        } else if (DeviceUtils.supportsRemoteController()) {
            hasNotificationAccess = NotificationRemoteControllerService.isEnabled(getApplicationContext());
        } else {
            hasNotificationAccess = true;
        }
        if (!hasNotificationAccess) {
            openNotificationSettings();
        } else {
            Toast.makeText(this, "Music Player is on", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Access counts as missing only where a notification listener is supported and
     * NotificationService is not enabled; otherwise the app's notification settings screen opens
     * directly.
     */
    private void onNotificationsClicked() {
        boolean hasNotificationAccess = true;
        if (DeviceUtils.supportsNotificationListener() && !NotificationService.isEnabled(getApplicationContext())) {
            hasNotificationAccess = false;
        }

        if (!hasNotificationAccess) {
            openNotificationSettings();
        } else {
            startActivity(new Intent(this, NotificationSettingsActivity.class));
        }

    }

    /**
     * Devices without notification-listener support are sent to the accessibility settings
     * instead.
     */
    private void openNotificationSettings() {
        if (DeviceUtils.supportsNotificationListener()) {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
        }
    }

    private void showTimeFormatDialog() {
        DialogHelper.showTimeFormatDialog(this, PurchaseManager.getInstance().getTimeFormat());
    }

    /**
     * Turning the PIN on happens in PinActivity, not here, so the refresh below runs before a PIN
     * has been chosen; onResume refreshes again on return.
     */
    private void togglePin() {
        if (PurchaseManager.getInstance().isPinEnabled()) {
            PurchaseManager.getInstance().disablePin();
        } else {
            startActivity(new Intent(this, PinActivity.class));
        }
        refreshIndicators();
        PurchaseManager.getInstance().updateSecurityOptions(moreSecurityLayout);


    }

    /**
     * Writes the negation of the current value, so true becomes false, then redraws the
     * indicators.
     */
    private void toggleRoundedCorners() {
        PurchaseManager.getInstance().setRoundedCorners(!PurchaseManager.getInstance().isRoundedCorners());
        refreshIndicators();
    }

    private void toggleUnlockDirection() {
        Logger.trace();
        PurchaseManager.getInstance().setUnlockDirectionReversed(!PurchaseManager.getInstance().isUnlockDirectionReversed());
        refreshIndicators();
    }

    /**
     * All syncing from stored state to views is delegated to PurchaseManager.updateIndicators; the
     * sixth argument is passed as null.
     */
    private void refreshIndicators() {
        PurchaseManager.getInstance().updateIndicators(lockscreenActiveSwitch, notificationsIndicator, enablePinSwitch, musicIndicator, vibrationSwitch, null, quickReplyIndicator, roundedCornersIndicator, unlockDirectionIndicator);
    }

    private void showWallpaperDialog() {

        // An initial selection of -1 preselects nothing. Positions 0, 1 and 2 open the premium
        // wallpapers, the free wallpapers and the gallery; returning true accepts the choice.
        new MaterialDialog.Builder(this)
                .title(R.string.change_wallpaper)
                .autoDismiss(true)
                .items(R.array.change_wallpaper_array)
                .itemsCallbackSingleChoice(
                        -1,
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        openPremiumWallpapers();
                                        break;
                                    case 1:
                                        openFreeWallpapers();
                                        break;
                                    case 2:
                                        pickImageFromGallery();
                                        break;
                                }
                                return true;
                            }
                        }
                )
                .show();
    }

    /**
     * Both preloaded lists use request code 114 and differ only in the WallpaperSource extra.
     */
    private void openFreeWallpapers() {
        Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperSource.STANDARD);
        startActivityForResult(intent, 114);
    }

    /**
     * Logs premium_menu_click before opening the purchase screen; the notification style dialog
     * reaches this path too.
     */
    private void openPremium() {
        analytics.logEvent("premium_menu_click", null);
        startActivity(new Intent(this, InAppBilling.class));
    }

    private void openPremiumWallpapers() {
        Intent intent = new Intent(this, PreloadedWallpapersActivity.class);
        intent.putExtra("wallpaper.resource", WallpaperSource.PREMIUM);
        startActivityForResult(intent, 114);
    }

    private void showNotificationStyleDialog() {
        // Preselects the stored style index, with R.layout.notification_default passed as the
        // default.
        new MaterialDialog.Builder(this)
                .title(R.string.change_notification)
                .autoDismiss(true)
                .items(R.array.change_notifiacation_style_array)
                .itemsCallbackSingleChoice(
                        PreferenceUtils.getNotificationStyleIndex(this, R.layout.notification_default),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // The position maps directly into NotificationStyle.values(), so
                                // the order of the array resource must match the enum. Positions 0
                                // to 2 apply at once; from 3 upward a premium check decides. For
                                // example, choosing 4 without premium opens the purchase screen
                                // and leaves the stored style unchanged.
                                NotificationStyle selected = NotificationStyle.values()[which];
                                if (which <= 2) {
                                    PurchaseManager.getInstance().setNotificationStyle(selected);
                                } else {
                                    if (PurchaseManager.getInstance().isPremium()) {
                                        PurchaseManager.getInstance().setNotificationStyle(selected);
                                    } else {
                                        openPremium();
                                    }
                                }
                                return true;
                            }
                        }
                )
                .show();
    }

    private void showFontDialog() {
        // Preselects the stored font index, or 1 if none is stored, and maps the chosen position
        // into FontStyle.values().
        new MaterialDialog.Builder(this)
                .title(R.string.change_font)
                .autoDismiss(true)
                .items(R.array.change_font_array)
                .itemsCallbackSingleChoice(
                        PreferenceUtils.getFontIndex(this, 1),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                                FontStyle selected = FontStyle.values()[which];
                                PurchaseManager.getInstance().setFontStyle(selected);
                                // Reapplies the theme to this activity so the new font shows
                                // without restarting.
                                ThemeUtil.applyTheme(SettingsActivity.this);
                                return true;
                            }
                        }
                )
                .show();
    }

    /**
     * Acts only on RESULT_OK, and then only on 113 (gallery pick) and 1919 (crop result). A
     * cancelled pick or crop changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 113:
                        Analytics.logEvent(getApplicationContext(), "WALLPAPER GALLERY");
                        // The picked image's URI is handed to cropWallpaper, which starts UCrop
                        // and returns here with code 1919.
                        cropWallpaper(imageReturnedIntent.getData());
                        break;
                    case 1919:
                        // The rate prompt opens as soon as a cropped image comes back, before the
                        // crop output is saved.
                        showRateDialog();
                        handleCropResult(imageReturnedIntent);
                        break;
                }
                break;
        }
    }


    /**
     * rateDialog is kept in a field because both button listeners dismiss it; they can only run
     * after create() below has assigned it. Rating opens this app's store page and marks it rated,
     * which also stops the back key from going through RateActivity.
     */
    public void showRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.new_rate_dialog, null);

        TextViewWithFont rate = (TextViewWithFont) dialogLayout.findViewById(R.id.rate_dialog_button_rate);
        TextViewWithFont later = (TextViewWithFont) dialogLayout.findViewById(R.id.rate_dialog_button_later);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
                RateActivity.openStorePage(SettingsActivity.this, "id=" + getPackageName());
                AppPrefs.setRated(getApplicationContext(), true);
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        builder.setView(dialogLayout);
        rateDialog = builder.create();
        // A transparent window background lets only the inflated layout's own drawing show.
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rateDialog.show();
    }

    /**
     * Every crop writes to the same file, ioslock/wallpaper on external storage, so a new
     * wallpaper replaces the last one. The aspect ratio and the maximum size both come from the
     * display: 1080x1920 gives a 9:16 crop no larger than 1080x1920. UCrop reports back with
     * request code 1919.
     */
    public void cropWallpaper(Uri data) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(Environment.getExternalStorageDirectory() + "/ioslock");
        myDir.mkdir();
        String name = "wallpaper";
        Uri outUri = Uri.fromFile(new File(root + "/ioslock", name));
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));
        options.setActiveWidgetColor(ContextCompat.getColor(this, R.color.ucrop_toolbar));

        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int deviceWidth = DisplayUtils.getWidth(display);
        int deviceHeight = DisplayUtils.getHeight(display);

        UCrop.of(data, outUri)
                .withAspectRatio(deviceWidth, deviceHeight)
                .withMaxResultSize(deviceWidth, deviceHeight)
                .withOptions(options)
                .start(SettingsActivity.this, 1919);
    }

    /**
     * The output path never changes, so Picasso could serve the previous bitmap from its cache for
     * the same URI; invalidate drops that entry. The URI string is saved both to WallpaperStorage
     * and to PreferenceUtils. A null output leaves the wallpaper as it was.
     */
    private void handleCropResult(Intent result) {
        Uri wallpaperUri = UCrop.getOutput(result);
        if (wallpaperUri != null) {
            WallpaperStorage.saveWallpaper(this, wallpaperUri.toString());
            PreferenceUtils.saveWallpaperUri(this, wallpaperUri.toString());
            Picasso.with(this).invalidate(wallpaperUri);
        }
    }

    /**
     * Forwarded so PermissionManager can match the result to its request and report back through
     * the callback set in initPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only WALLPAPER is handled: a grant resumes the wallpaper flow that checkOrRequest paused in
     * onClick.
     */
    @Override
    public void onPermissionsGranted(String[] permissions, PermissionType type) {
        switch (type) {
            case WALLPAPER:
                showWallpaperDialog();
                break;
        }

    }

    @Override
    public void onPermissionsDenied(String[] permissions, PermissionType type) {
        Log.e("permissions", "denied");
    }

    /**
     * Collects the names of all installed packages into a set and saves them through
     * PreferenceUtils. initLockscreen starts it on first run.
     */
    public static class InstalledPackagesThread extends Thread {

        /**
         * A weak reference so the thread does not keep the activity alive. If the activity is
         * already gone, run() does nothing.
         */
        private WeakReference<Context> contextRef;

        private InstalledPackagesThread(Context context) {
            // Only a weak reference is held, so a long scan cannot keep the activity from being
            // collected.
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                // Flag 0 asks for no optional PackageInfo fields; only packageName is read.
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
                Set<String> packageNames = new HashSet<>();

                for (int i = 0; i < packs.size(); i++) {
                    PackageInfo p = packs.get(i);
                    packageNames.add(p.packageName);
                }
                // Saved through the application context rather than the activity.
                PreferenceUtils.saveInstalledPackages(context.getApplicationContext(), packageNames);
            }
        }
    }

    /**
     * Only logs the error message.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Settings", "onConnectionFailed: " + connectionResult.getErrorMessage());
    }

    /**
     * Keeps PIN and fingerprint from both being on. Turning the PIN on clears fingerprint before
     * PinActivity opens with code 112. Turning fingerprint on with enrolled prints disables the
     * PIN and unchecks its switch; without enrolled prints FingerprintSetup opens and fingerprint
     * stays off. The lockscreen switch flips the stored state instead of writing isChecked.
     */
    @Override
    public void onCheckStateChange(RMSwitch rms, boolean isChecked) {

        switch (rms.getId()) {
            case R.id.settings_enable_pin_switch:
                Log.e(tag, "pin: " + isChecked);
                if (!isChecked) {
                    PurchaseManager.getInstance().disablePin();
                    PurchaseManager.getInstance().updateSecurityOptions(moreSecurityLayout);
                } else {
                    PurchaseManager.getInstance().setFingerprintEnabled(false);
                    startActivityForResult(new Intent(this, PinActivity.class), 112);
                }
                break;
            case R.id.settings_enable_vibration_switch:
                PurchaseManager.getInstance().setVibrationEnabled(isChecked);
                break;
            case R.id.settings_enable_fingerprint_switch:
                if (isChecked) {
                    if (hasFingerprintEnrolled()) {
                        PurchaseManager.getInstance().disablePin();
                        PurchaseManager.getInstance().updateSecurityOptions(moreSecurityLayout);
                        enablePinSwitch.setChecked(false);
                        PurchaseManager.getInstance().setFingerprintEnabled(true);
                    } else {
                        startActivityForResult(new Intent(this, FingerprintSetup.class), fingerprintRequestCode);
                        PurchaseManager.getInstance().setFingerprintEnabled(false);
                    }
                } else {
                    PurchaseManager.getInstance().setFingerprintEnabled(false);
                }
                break;
            case R.id.settings_lockscreen_active_switch:
                PurchaseManager.getInstance().toggleLockscreen();
                break;
        }


    }

    /**
     * Returns false when USE_FINGERPRINT is not granted. Otherwise it returns true only when at
     * least one fingerprint is enrolled and the keyguard is secure, meaning a PIN, pattern or
     * password is set.
     */
    private boolean hasFingerprintEnrolled() {
        FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {

            return false;
        } else {
            return fingerprintManager.hasEnrolledFingerprints() && keyguardManager.isKeyguardSecure();
        }

    }
}
