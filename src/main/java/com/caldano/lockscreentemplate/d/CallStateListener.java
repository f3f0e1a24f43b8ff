/*
 * Turns telephony callbacks into the overlay service's terms. Each signal change becomes a
 * CellInfo with a level and the current operator name, and an idle call state is passed to
 * CallStateCallback.
 */
package com.caldano.lockscreentemplate.d;

import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.caldano.lockscreentemplate.c.ServiceCallback;
import com.caldano.lockscreentemplate.domain.cell.CellInfo;

/** Reports the cell signal (level 0-4 and operator name) and the end of calls to the overlay service. */
public class CallStateListener extends PhoneStateListener {
    private final ServiceCallback serviceCallback;
    private final CallStateCallback callStateCallback;
    private final TelephonyManager telephonyManager;

    public CallStateListener(ServiceCallback serviceCallback, CallStateCallback callStateCallback,
                             TelephonyManager telephonyManager) {
        this.serviceCallback = serviceCallback;
        this.callStateCallback = callStateCallback;
        this.telephonyManager = telephonyManager;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Before Android 6 only the GSM strength (0-31, 99 unknown) is public.
        int gsm = signalStrength.getGsmSignalStrength();
        // From Android 6 the platform's own level is used; before it, 99 maps to 0 and a strength
        // of 20 gives 20 / 8 = 2.
        int level = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? signalStrength.getLevel()
                : gsm == 99 ? 0 : Math.min(gsm / 8, 4);
        // The operator name is read fresh on each change, so a new operator is sent with the next
        // signal update.
        serviceCallback.updateCellInfo(new CellInfo(level, telephonyManager.getNetworkOperatorName()));
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // Ringing and off-hook states are ignored.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            callStateCallback.onCallIdle();
        }
    }

    public interface CallStateCallback {
        void onCallIdle();
    }
}
