package com.caldano.lockscreentemplate.service;

import android.content.Context;

import com.caldano.lockscreentemplate.c.ServiceCallback;
import com.caldano.lockscreentemplate.ui.view.LockView;

/** The overlay service LockController starts: it lays LockView over the screen. */
public class LockViewService extends BaseLockScreenService {

    @Override
    protected LockView createLockView(Context applicationContext, ServiceCallback serviceCallback) {
        return new LockView(applicationContext, serviceCallback);
    }
}
