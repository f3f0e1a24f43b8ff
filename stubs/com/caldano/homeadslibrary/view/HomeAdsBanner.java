package com.caldano.homeadslibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the house-ads library's banner (a service, not rebuilt): it shows no ad. For a
 * premium user it is hidden.
 */
public class HomeAdsBanner extends FrameLayout {
    public HomeAdsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPremium(boolean premium) {
        setVisibility(premium ? GONE : VISIBLE);
    }
}
