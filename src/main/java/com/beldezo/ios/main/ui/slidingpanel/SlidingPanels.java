package com.beldezo.ios.main.ui.slidingpanel;

import android.content.Intent;
import android.provider.MediaStore;

/** The lock screen's shortcuts. */
public class SlidingPanels {
    /** Opens the camera for still pictures. */
    public static Intent camera() {
        return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
    }
}
