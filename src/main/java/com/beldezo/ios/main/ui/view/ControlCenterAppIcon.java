package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A control centre icon (an app shortcut, or a switch such as the flashlight): looks and shows
 * its state as a ToolbarStateView does.
 */
public class ControlCenterAppIcon extends ToolbarStateView {
    public ControlCenterAppIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
