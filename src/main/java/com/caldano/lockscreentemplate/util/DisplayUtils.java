package com.caldano.lockscreentemplate.util;

import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

/**
 * Screen sizes in pixels.
 */
public class DisplayUtils {
    /** Width of the whole screen, system bars included, as the lock screen covers it. */
    public static int getWidth(Display display) {
        return size(display, true).x;
    }

    public static int getHeight(Display display) {
        return size(display, true).y;
    }

    /** Width of the area an activity gets. */
    public static int getScreenWidth(Display display) {
        return size(display, false).x;
    }

    public static float dpToPx(float dp, DisplayMetrics metrics) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    private static Point size(Display display, boolean real) {
        Point size = new Point();
        if (real && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return size;
    }
}
