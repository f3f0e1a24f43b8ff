package com.caldano.lockscreentemplate.ui.view;

import android.content.Context;
import android.view.View;

/**
 * LockScreenService's handle on the lock screen, given to its screen receivers. The service shows
 * no view of its own: the overlay service draws the lock (LockView).
 */
public class LockScreenView extends View {
    public LockScreenView(Context context) {
        super(context);
    }
}
