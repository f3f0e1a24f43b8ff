/*
 * Applies the font stored in the settings when the view is constructed.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;

/**
 * Text in the font chosen in the settings.
 */
public class TextViewWithFont extends TextView {
    public TextViewWithFont(Context context) {
        this(context, null);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needs PurchaseManager.init to have run. The font is read only once, so a later font
        // change shows only in views created afterwards.
        setTypeface(PurchaseManager.getInstance().getTypeface());
    }
}
