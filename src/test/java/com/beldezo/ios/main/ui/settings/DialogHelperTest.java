package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    {
        activity.setTheme(R.style.Theme_AppCompat_Light);
    }

    private static MaterialDialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void timeFormatDialogStoresTheClockPatternFor12Or24Hours() {
        DialogHelper.showTimeFormatDialog(activity, PurchaseManager.getInstance().getTimeFormat());
        MaterialDialog dialog = shown();
        assertEquals(0, dialog.getSelectedIndex());
        RecyclerView items = dialog.getRecyclerView();
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("HH:mm", PurchaseManager.getInstance().getTimeFormat());

        DialogHelper.showTimeFormatDialog(activity, PurchaseManager.getInstance().getTimeFormat());
        assertEquals(1, shown().getSelectedIndex());
    }

    @Test
    public void unlockTextDialogStoresTheTextAndAnEmptyTextHidesTheUnlockBar() {
        DialogHelper.showUnlockTextDialog(activity);
        MaterialDialog dialog = shown();
        assertEquals(PreferenceUtils.getUnlockText(activity), dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("Hello");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Hello", PreferenceUtils.getUnlockText(activity));
        assertTrue(PreferenceUtils.isUnlockBarEnabled(activity));

        DialogHelper.showUnlockTextDialog(activity);
        dialog = shown();
        assertEquals("Hello", dialog.getInputEditText().getText().toString());
        dialog.getInputEditText().setText("  ");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(PreferenceUtils.isUnlockBarEnabled(activity));
    }
}
