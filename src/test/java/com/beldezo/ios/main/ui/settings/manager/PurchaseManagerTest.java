/*
 * Robolectric tests of the PurchaseManager singleton, checked through the views and stored
 * settings it controls. They cover the unlock direction that rotates lock-screen pagers, the
 * switches and indicators on the settings page, the visibility of the security options, the
 * notification style and font choices, and the premium flag. Settings are written through the
 * manager or through PreferenceUtils, then read back either from PreferenceUtils or from views
 * built afterwards, since those views read the setting when they are constructed.
 */
package com.beldezo.ios.main.ui.settings.manager;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.view.*;
import android.widget.LinearLayout;

import com.beldezo.ios.main.ui.settings.*;
import com.beldezo.ios.main.ui.view.*;
import com.beldezo.ios.main.util.AppPrefs;
import com.caldano.lockscreentemplate.service.NotificationService;
import com.caldano.lockscreentemplate.ui.pager.*;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;
import com.lomo.iphonex.lock.screen.TestSupport;
import com.rm.rmswitch.RMSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {
    private final Context context = TestSupport.context();
    /**
     * getInstance returns the singleton, so this field holds the same manager object in every
     * test.
     */
    private final PurchaseManager manager = PurchaseManager.getInstance();

    @Test
    public void unlockDirectionTurnsThePagersAndPicksTheAuthenticationPage() {
        // The 300 by 600 px size gives the pager a real width to move between pages.
        LockScreenViewPager pager = TestSupport.show(new LockScreenViewPager(context), 300, 600); // attached, so posts run
        // A three-page adapter with no page views: instantiateItem returns the position and
        // isViewFromObject is always false. Only the current item index is tested.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object page) { return false; }
            public Object instantiateItem(ViewGroup container, int position) { return position; }
            public void destroyItem(ViewGroup container, int position, Object page) { }
        });
        // With no direction set earlier in this test, the pager is rotated, and in that state the
        // authentication page is the last index, 2.
        assertTrue(pager.rotated);
        pager.goToAuthentication();
        // goToAuthentication posts its page change, and idling for one millisecond runs it.
        idleMainLooper(1, MILLISECONDS);
        assertEquals(2, pager.getCurrentItem());

        manager.setUnlockDirectionReversed(false);
        // After the direction is reset, only a newly built pager is checked for the flag. The
        // existing pager is checked by where it now lands, which is index 0.
        assertFalse(new RotatableViewPager(context).rotated);
        pager.goToAuthentication();
        idleMainLooper(1, MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void indicatorsShowEachSetting() {
        PreferenceUtils.setLockscreenEnabled(context, true);
        manager.setVibrationEnabled(true);
        manager.setRoundedCorners(false);
        manager.setUnlockDirectionReversed(false);
        // Listing NotificationService as an enabled notification listener is what should make the
        // notifications indicator active.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(context, NotificationService.class).flattenToString());
        RMSwitch lock = new RMSwitch(context), pin = new RMSwitch(context), vibration = new RMSwitch(context);
        FeatureIndicatorView notifications = new FeatureIndicatorView(context), music = new FeatureIndicatorView(context),
                quickReply = new FeatureIndicatorView(context), rounded = new FeatureIndicatorView(context);
        TextViewWithFont direction = new TextViewWithFont(context);
        // The pin switch and the rounded indicator start opposite to the stored settings. This
        // proves that updateIndicators overwrites them.
        pin.setChecked(true);
        rounded.setActivated(true);

        // The arguments are, in order: lock, notifications, pin, music, vibration, one unfilled
        // slot passed as null, quick reply, rounded and direction. The call must not fail on the
        // null.
        manager.updateIndicators(lock, notifications, pin, music, vibration, null, quickReply, rounded, direction);
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(lock.isChecked(), pin.isChecked(), vibration.isChecked()));
        assertEquals(Arrays.asList(true, false, false, false), Arrays.asList(notifications.isActivated(),
                music.isActivated(), quickReply.isActivated(), rounded.isActivated()));
        // An unlock direction that is not reversed is shown as the word "Horizontal".
        assertEquals("Horizontal", direction.getText().toString());
    }

    @Test
    public void securityOptionsShowWhileThePinIsOn() {
        View options = new LinearLayout(context);
        PreferenceUtils.setPinEnabled(context, true);
        // The options follow the pin flag: VISIBLE while it is on and GONE after disablePin.
        manager.updateSecurityOptions(options);
        assertEquals(View.VISIBLE, options.getVisibility());
        manager.disablePin();
        assertFalse(manager.isPinEnabled());
        manager.updateSecurityOptions(options);
        assertEquals(View.GONE, options.getVisibility());
    }

    @Test
    public void notificationStyleAndFontAreStoredAndDrawnWith() {
        assertEquals(0, PreferenceUtils.getNotificationStyleIndex(context, R.layout.notification_default));
        // Before any choice the stored style index is 0, and choosing GREEN stores 3.
        manager.setNotificationStyle(NotificationStyle.GREEN);
        assertEquals(3, PreferenceUtils.getNotificationStyleIndex(context, R.layout.notification_default));

        // One view is built before the font change and one after, so each typeface is captured
        // under its own setting.
        Typeface light = new TextViewWithFont(context).getTypeface();
        manager.setFontStyle(FontStyle.CONDENSED);
        // CONDENSED is stored as font index 4. New TextViewWithFont views then use the same
        // Typeface that the manager returns, which differs from the earlier one.
        assertEquals(4, PreferenceUtils.getFontIndex(context, 1));
        Typeface condensed = new TextViewWithFont(context).getTypeface();
        assertEquals(manager.getTypeface(), condensed);
        assertNotEquals(light, condensed);
    }

    @Test
    public void premiumAndAdFreeFollowTheStoredFlag() {
        // With no stored premium flag both checks are false. Setting that single flag turns both
        // on, so ad-free follows premium.
        assertFalse(manager.isPremium() || manager.isAdFree());
        AppPrefs.setPremium(context, true);
        assertTrue(manager.isPremium() && manager.isAdFree());
    }
}
