package com.beldezo.ios.main.ui.settings;

import com.lomo.iphonex.lock.screen.R;

/**
 * Notification looks, in the order of R.array.change_notifiacation_style_array; the first three
 * are free. Each names the layout a notification row is shown in.
 */
public enum NotificationStyle {
    DEFAULT(R.layout.notification_default),
    GRAY(R.layout.notification_gray),
    BLUE(R.layout.notification_blue),
    GREEN(R.layout.notification_green);

    private final int layout;

    NotificationStyle(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }
}
