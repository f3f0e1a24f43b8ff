/*
 * A ViewPager that, when the direction preference is true (its default), turns vertical swipes
 * into page changes. Touch coordinates are swapped between the axes, scaled to the view size,
 * before the base pager sees them. FadeTransformer offsets each page so that pages slide
 * vertically instead of sideways. The flag is read once at construction and can be overwritten
 * through the public rotated field.
 */
package com.caldano.lockscreentemplate.ui.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldano.lockscreentemplate.util.PreferenceUtils;

import net.grandcentrix.tray.AppPreferences;

public class RotatableViewPager extends ViewPager {

    public Boolean rotated;

    public RotatableViewPager(Context context) {
        super(context);
        initPager(context);
    }

    public RotatableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager(context);
    }

    private void initPager(Context context) {
        rotated = new AppPreferences(context).getBoolean(PreferenceUtils.KEY_DIRECTION, true);
        com.debug.log.Logger.log("direction " + rotated);

        if (rotated) {
            // Draws pages in reverse order and turns off the overscroll glow for the vertical
            // layout.
            setPageTransformer(true, new FadeTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    private MotionEvent swapAxes(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        // Maps each coordinate proportionally onto the other axis: with width 1080 and height
        // 1920, a touch at (0, 1920) becomes (1080, 0). The event is changed in place, and
        // applying the swap twice restores the original point.
        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted;
        if (rotated) {
            intercepted = super.onInterceptTouchEvent(swapAxes(event));
            // swap back so child views receive the original coordinates
            swapAxes(event);
        } else {
            intercepted = super.onInterceptTouchEvent(event);
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When rotated, the event passed on here keeps its swapped coordinates.
        return rotated ? super.onTouchEvent(swapAxes(event)) : super.onTouchEvent(event);
    }

    private class FadeTransformer implements PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            // Pages more than one position away are hidden.
            if (position < -1.0f) {
                view.setAlpha(0f);
            } else if (position <= 1.0f) {
                view.setAlpha(1);
                // At position 0.5 on a 1080x1920 page, translationX is -540, which cancels the
                // pager's sideways offset, and translationY is 960, so the page appears shifted
                // down instead.
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            } else {
                view.setAlpha(0f);
            }
        }
    }
}
