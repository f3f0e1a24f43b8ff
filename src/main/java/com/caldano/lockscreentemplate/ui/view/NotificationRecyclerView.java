package com.caldano.lockscreentemplate.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** The lock screen's list of notifications and media. */
public class NotificationRecyclerView extends RecyclerView {
    public NotificationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
