/*
 * Walks an activity's view tree from the window's decor view and sets the typeface held by
 * PurchaseManager on every TextViewWithFont it meets.
 */
package com.beldezo.ios.main.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.beldezo.ios.main.ui.view.TextViewWithFont;

/** Applies the chosen font to the texts an activity already shows (new ones take it themselves). */
public class ThemeUtil {
    public static void applyTheme(Activity activity) {
        applyFont(activity.getWindow().getDecorView());
    }

    private static void applyFont(View view) {
        // The walk stops at a TextViewWithFont; only ViewGroups are descended.
        if (view instanceof TextViewWithFont) {
            ((TextViewWithFont) view).setTypeface(PurchaseManager.getInstance().getTypeface());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, in child order, through nested layouts of any depth.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
