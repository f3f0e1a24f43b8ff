package com.caldano.lockscreentemplate.util;

import android.os.BatteryManager;

public class BatteryUtils {
    /** True for a battery status (BatteryManager.EXTRA_STATUS) of charging or full. */
    public static boolean isCharging(int status) {
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
