package com.caldano.lockscreentemplate.c;

import android.app.PendingIntent;
import android.content.Intent;

import com.caldano.lockscreentemplate.domain.cell.CellInfo;

/** What the lock view and its listeners ask of the overlay service that shows it. */
public interface ServiceCallback {
    /** Unlocks: starts the stored activity intent, sends the stored pending action, dismisses the lock. */
    void onScreenOff();

    void setActivityIntent(Intent activityIntent);

    void setPendingAction(PendingIntent pendingAction);

    void updateCellInfo(CellInfo info);

    void vibrateOnUnlock();
}
