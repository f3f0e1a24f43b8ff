package com.beldezo.ios.main.ui.settings;

import android.app.Activity;

import com.afollestad.materialdialogs.*;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    {
        activity.setTheme(R.style.Theme_AppCompat_Light);
    }

    private static MaterialDialog shown() {
        idleMainLooper();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void timeFormatDialogStoresTheClockPatternFor12Or24Hours() {
        DialogHelper.showTimeFormatDialog(activity, PurchaseManager.getInstance().getTimeFormat());
        MaterialDialog dialog = shown();
        assertEquals(0, dialog.getSelectedIndex());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("HH:mm", PurchaseManager.getInstance().getTimeFormat());

        DialogHelper.showTimeFormatDialog(activity, PurchaseManager.getInstance().getTimeFormat());
        assertEquals(1, shown().getSelectedIndex());
    }

    /** Shows the unlock-text dialog, which holds the stored text, and saves the given one. */
    private void saveUnlockText(String text) {
        DialogHelper.showUnlockTextDialog(activity);
        MaterialDialog dialog = shown();
        assertEquals(PreferenceUtils.getUnlockText(activity), dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void unlockTextDialogStoresTheTextAndAnEmptyTextHidesTheUnlockBar() {
        saveUnlockText("Hello");
        assertEquals("Hello", PreferenceUtils.getUnlockText(activity));
        assertTrue(PreferenceUtils.isUnlockBarEnabled(activity));
        saveUnlockText("  ");
        assertFalse(PreferenceUtils.isUnlockBarEnabled(activity));
    }
}
