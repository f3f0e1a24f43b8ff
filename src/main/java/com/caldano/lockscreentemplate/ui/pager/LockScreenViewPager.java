/*
 * Adds swipe gating and page navigation on top of the rotatable pager, addressing pages by index:
 * 0, home at 1 and authentication at 2.
 */
package com.caldano.lockscreentemplate.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.caldano.lockscreentemplate.util.PreferenceUtils;

import net.grandcentrix.tray.AppPreferences;

public class LockScreenViewPager extends RotatableViewPager {
    private static int AUTH_PAGE = 2;
    private static int HOME_PAGE = 1;
    private static int FIRST_PAGE = 0;
    private boolean swipeEnabled = true;

    public LockScreenViewPager(Context context) {
        super(context);
    }

    public LockScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are handled only while swipeEnabled is true. An IllegalArgumentException thrown
        // by the pager's touch handling is logged, and the event is reported as unhandled.
        boolean result = false;
        try {
            if (swipeEnabled) {
                result = super.onTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            if (swipeEnabled) {
                result = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void showHomePage() {
        setCurrentItem(HOME_PAGE);
    }

    public void goToAuthentication() {
        Log.e("lockscreenviewpager", "goToAuthentication:");
        // Re-reads the direction preference, defaulting to true, into the inherited rotated flag,
        // so axis swapping follows the current setting.
        rotated = new AppPreferences(getContext()).getBoolean(PreferenceUtils.KEY_DIRECTION, true);

        // The page change is posted 1 ms later so that it runs on a later pass of the UI loop. It
        // goes to page 2 when rotated and to page 0 otherwise, animated in both cases.
        if (rotated) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(AUTH_PAGE, true);
                }
            }, 1);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(FIRST_PAGE, true);
                }
            }, 1);
        }
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }
}
