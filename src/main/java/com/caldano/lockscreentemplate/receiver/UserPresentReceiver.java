package com.caldano.lockscreentemplate.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldano.lockscreentemplate.ui.view.LockScreenView;
import com.debug.log.Logger;

/**
 * Hears the user pass the system keyguard. The lock screen lies over the keyguard, so nothing
 * changes then: the event is only logged.
 */
public class UserPresentReceiver extends BroadcastReceiver {

    public UserPresentReceiver(LockScreenView lockScreenView) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("user present");
    }
}
