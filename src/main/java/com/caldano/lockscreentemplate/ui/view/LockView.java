/*
 * Builds the lock once per instance: the PIN and fingerprint settings are read in the constructor
 * and fix the authentication page and how it unlocks for the view's life. Control enters from the
 * pager's page-change listener, from the PIN keys' onClick, and from the LockScreenCallback
 * methods the pages call. Those methods store an intent on serviceCallback, then page to
 * authentication, where unlock() ends every path. The clock and status-row setters only forward to
 * centerView or set text when called from outside.
 */
package com.caldano.lockscreentemplate.ui.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.main.ui.slidingpanel.SlidingPanels;
import com.beldezo.ios.main.ui.view.CenterView;
import com.beldezo.ios.main.ui.view.NumberImageView;
import com.beldezo.ios.main.util.WallpaperStorage;
import com.caldano.lockscreentemplate.c.ServiceCallback;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;
import com.caldano.lockscreentemplate.listener.LockScreenCallback;
import com.caldano.lockscreentemplate.ui.pager.LockScreenViewPager;
import com.caldano.lockscreentemplate.util.IntentFactory;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The lock screen the overlay service lays over everything: the stored wallpaper behind, a status
 * row (cell, Wi-Fi, battery) and a LockScreenViewPager of three pages. The home page (CenterView)
 * is in the middle, authentication at the end the unlock direction names (page 2 when vertical,
 * page 0 when horizontal) and the control centre's page at the other end. Reaching authentication
 * unlocks: when the PIN's keys give the stored PIN, with fingerprint on (and the PIN off) when the
 * sensor recognises a finger, else at once.
 */
public class LockView extends FrameLayout implements LockScreenCallback, View.OnClickListener {
    /**
     * Receives the unlock, and any intent or pending intent to act on after it.
     */
    private final ServiceCallback serviceCallback;
    private final LockScreenViewPager pager;
    private final CenterView centerView;
    private final View authPage;
    /**
     * Both flags are read once in the constructor. A settings change only takes effect in a new
     * LockView.
     */
    private final boolean pinEnabled;
    private final boolean fingerprintEnabled;
    /**
     * Stays null until the authentication page is reached with fingerprint on.
     * onDetachedFromWindow cancels it.
     */
    private CancellationSignal fingerprintSignal;
    /**
     * Digits typed so far. It is emptied on a wrong PIN.
     */
    private final StringBuilder pin = new StringBuilder();

    public LockView(Context context, ServiceCallback serviceCallback) {
        super(context);
        this.serviceCallback = serviceCallback;
        // The layout must be inflated into this view before the findViewById calls below.
        inflate(context, R.layout.view_lock, this);
        Bitmap wallpaper = WallpaperStorage.loadWallpaper(context);
        // Without a stored wallpaper, the layout's own lock_wallpaper content stays.
        if (wallpaper != null) {
            ((ImageView) findViewById(R.id.lock_wallpaper)).setImageBitmap(wallpaper);
        }

        pinEnabled = PreferenceUtils.isPinEnabled(context);
        fingerprintEnabled = PreferenceUtils.isFingerprintEnabled(context);
        // Without a PIN this is a plain TextView. It stays blank when fingerprint is off too,
        // since arrival on the page unlocks at once.
        authPage = pinEnabled ? inflate(context, R.layout.view_lock_pin, null) : new TextView(context);
        if (pinEnabled) {
            // Walks exactly two levels, rows inside lock_pin_keys, then keys inside each row. Only
            // NumberImageView children get this view as their listener.
            ViewGroup keys = (ViewGroup) authPage.findViewById(R.id.lock_pin_keys);
            for (int row = 0; row < keys.getChildCount(); row++) {
                ViewGroup keyRow = (ViewGroup) keys.getChildAt(row);
                for (int i = 0; i < keyRow.getChildCount(); i++) {
                    if (keyRow.getChildAt(i) instanceof NumberImageView) {
                        keyRow.getChildAt(i).setOnClickListener(this);
                    }
                }
            }
        } else if (fingerprintEnabled) {
            TextView touchSensor = (TextView) authPage;
            touchSensor.setGravity(Gravity.CENTER);
            touchSensor.setTextColor(Color.WHITE);
            touchSensor.setText(R.string.fingerprint_touch);
        }
        centerView = new CenterView(context, this);
        View controlPage = SlidingPanels.panel(context, this);

        pager = (LockScreenViewPager) findViewById(R.id.lock_pager);
        // With pager.rotated, authentication is index 2; otherwise it is index 0. centerView is
        // index 1 either way.
        final List<View> pages = pager.rotated ? Arrays.asList(controlPage, centerView, authPage)
                : Arrays.asList(authPage, centerView, controlPage);
        // With three pages, a limit of 2 keeps every page instantiated, so the same View objects
        // are not removed and re-added while paging.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key, since instantiateItem returns the view it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Done before the listener is added, so this initial move to the home page cannot trigger
        // onPageSelected's unlock.
        pager.showHomePage();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With a PIN set, reaching the page does nothing here, because onClick unlocks
                // once the right digits are entered.
                if (pages.get(position) == authPage && !pinEnabled) {
                    if (fingerprintEnabled) {
                        authenticateFingerprint();
                    } else {
                        unlock();
                    }
                }
            }
        });
    }

    /** The lock shows: NotificationService is asked for the notifications of the apps chosen in the settings. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The packages chosen in the settings are copied into the List the request intent takes.
        List<String> packages = new ArrayList<>(PreferenceUtils.getNotificationPackages(getContext()));
        // setPackage limits delivery to this app's own receivers.
        getContext().sendBroadcast(IntentFactory.createNotificationRequestIntent(packages)
                .setPackage(getContext().getPackageName()));
        centerView.onShow();
    }

    /** A recognised finger unlocks; the sensor stops listening when the lock goes. */
    private void authenticateFingerprint() {
        // A new signal is made on each arrival at the page. Failures reach no override, so only a
        // recognised finger unlocks.
        fingerprintSignal = new CancellationSignal();
        ((FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE)).authenticate(null,
                fingerprintSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        unlock();
                    }
                }, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Null when fingerprint authentication was never started.
        if (fingerprintSignal != null) {
            fingerprintSignal.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void unlock() {
        // Vibrates first, then hands over through serviceCallback.onScreenOff.
        serviceCallback.vibrateOnUnlock();
        serviceCallback.onScreenOff();
    }

    /** A PIN key: a digit, or (no tag) the key that deletes the last digit. */
    @Override
    public void onClick(View key) {
        // append(Object) adds the tag's toString, the key's digit.
        if (key.getTag() != null) {
            pin.append(key.getTag());
        } else if (pin.length() > 0) {
            pin.setLength(pin.length() - 1);
        }
        // The stored PIN is read again on every key press.
        String storedPin = PreferenceUtils.getPinConfig(getContext()).getPin();
        TextView entered = (TextView) authPage.findViewById(R.id.lock_pin_entered);
        // Compares only once the entry is as long as the stored PIN. With a stored "1234", typing
        // "12" shows two dots, "1234" unlocks, and "1235" clears the entry and shows pin_wrong.
        if (pin.length() < storedPin.length()) {
            entered.setText(TextUtils.join("", Collections.nCopies(pin.length(), "\u25CF")));
        } else if (pin.toString().equals(storedPin)) {
            unlock();
        } else {
            pin.setLength(0);
            entered.setText(R.string.pin_wrong);
        }
    }

    public void updateTime() {
        centerView.updateTime();
    }

    public void updateDate() {
        centerView.updateDate();
    }

    public void setBatteryLevel(float level, boolean charging) {
        ((TextView) findViewById(R.id.lock_battery)).setText(getContext().getString(
                charging ? R.string.battery_charging : R.string.battery_level, Math.round(level * 100)));
    }

    /** Level 0-4; 5 is Wi-Fi off, which hides it. */
    public void setWifiLevel(int level) {
        TextView wifi = (TextView) findViewById(R.id.lock_wifi);
        wifi.setVisibility(level < 5 ? VISIBLE : GONE);
        // Text is only updated for a shown level.
        if (level < 5) {
            wifi.setText("Wi-Fi " + bars(level));
        }
    }

    public void setCellInfo(CellInfo cellInfo) {
        ((TextView) findViewById(R.id.lock_cell)).setText(cellInfo.operator + " " + bars(cellInfo.level));
    }

    /** A level of 0-4 as four marks, that many of them filled. */
    private static String bars(int level) {
        // Takes a four-character window that slides left as level grows. Level 1 gives
        // substring(3, 7), one filled mark and three empty; 0 gives four empty, 4 gives four
        // filled. Any other level makes substring throw.
        return "\u25CF\u25CF\u25CF\u25CF\u25CB\u25CB\u25CB\u25CB".substring(4 - level, 8 - level);
    }

    @Override
    public void open(Intent intent) {
        // Stored before paging, so it is in place by the time the authentication page unlocks.
        serviceCallback.setActivityIntent(intent);
        pager.goToAuthentication();
    }

    @Override
    public void open(PendingIntent pendingIntent) {
        // Stored before paging, like the Intent above, so it is in place when the authentication
        // page unlocks.
        serviceCallback.setPendingAction(pendingIntent);
        pager.goToAuthentication();
    }

    /** An ad opens its page behind the lock: unlock to show it. */
    @Override
    public void onAdClicked() {
        pager.goToAuthentication();
    }

    // The pager pages on, whatever the home page is doing: nothing to do for these.
    @Override
    public void onNewNotification() {
    }

    @Override
    public void notificationRemoved() {
    }

    @Override
    public void setInteracting(boolean interacting) {
    }

    @Override
    public void setSwiping(boolean swiping) {
    }

    @Override
    public void onQuickReplyClosed() {
    }
}
