package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lomo.iphonex.lock.screen.R;

/**
 * A control centre toggle: its word on a background that is green while on, grey while off.
 */
public class ToolbarStateView extends TextView {
    public ToolbarStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.feature_indicator);
    }

    public void setState(boolean state) {
        setActivated(state);
    }
}
