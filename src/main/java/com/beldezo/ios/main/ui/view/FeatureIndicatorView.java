package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.lomo.iphonex.lock.screen.R;

/**
 * Shows whether a feature is on: green while activated, grey otherwise.
 */
public class FeatureIndicatorView extends View {
    public FeatureIndicatorView(Context context) {
        this(context, null);
    }

    public FeatureIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.feature_indicator);
    }
}
