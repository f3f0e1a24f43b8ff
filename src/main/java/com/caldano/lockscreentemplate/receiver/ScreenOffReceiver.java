package com.caldano.lockscreentemplate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldano.lockscreentemplate.ui.view.LockScreenView;

/** Tells its listener when the screen goes off. */
public class ScreenOffReceiver extends BroadcastReceiver {
    private final ScreenOffListener listener;
    /** The view is LockScreenService's; the receiver only needs the listener. */
    public ScreenOffReceiver(ScreenOffListener listener, LockScreenView lockScreenView) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            listener.onScreenOff();
        }
    }

    public interface ScreenOffListener {
        void onScreenOff();
    }
}
