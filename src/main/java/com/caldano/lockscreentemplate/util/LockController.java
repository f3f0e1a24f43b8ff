package com.caldano.lockscreentemplate.util;

import android.content.Context;
import android.content.Intent;

import com.caldano.lockscreentemplate.service.BaseLockScreenService;
import com.caldano.lockscreentemplate.service.LockScreenService;
import com.caldano.lockscreentemplate.service.LockViewService;

/** Starts the app's lock services: LockScreenService waits for screen-off, LockViewService shows the lock. */
public class LockController {
    private static LockController instance;

    public static LockController getInstance() {
        if (instance == null) {
            instance = new LockController();
        }
        return instance;
    }

    public void init(Context context) {
        context.startService(new Intent(context, LockScreenService.class));
    }

    public void showLock(Context context) {
        context.startService(new Intent(context, LockViewService.class));
    }

    /** Removes the lock for now (a call), keeping lock-was-on so it shows again after. */
    public void hideLock(Context context) {
        context.startService(new Intent(context, LockViewService.class)
                .putExtra(BaseLockScreenService.EXTRA_VIEW_SERVICE_STOP, true));
    }
}
