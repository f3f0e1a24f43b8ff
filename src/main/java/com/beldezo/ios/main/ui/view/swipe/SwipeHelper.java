package com.beldezo.ios.main.ui.view.swipe;

import android.support.v7.widget.helper.ItemTouchHelper;

/** Swipes the notification rows; its callback is a SwipeHelper.SimpleCallback (ItemTouchHelper's). */
public class SwipeHelper extends ItemTouchHelper {
    public SwipeHelper(Callback callback) {
        super(callback);
    }
}
