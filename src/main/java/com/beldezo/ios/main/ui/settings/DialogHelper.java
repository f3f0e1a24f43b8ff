/*
 * Builds two MaterialDialogs whose answers go straight into PreferenceUtils. The time format
 * dialog maps the chosen row index onto TIME_FORMATS, and the unlock text dialog turns its input
 * into both the bar's on/off flag and its text.
 */
package com.beldezo.ios.main.ui.settings;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldano.lockscreentemplate.util.PreferenceUtils;
import com.lomo.iphonex.lock.screen.R;

import java.util.Arrays;

/** The settings' dialogs for the lock screen clock's time format and the unlock bar's text. */
public class DialogHelper {
    /** The clock's SimpleDateFormat patterns, in the order of R.array.time_format_array. */
    private static final String[] TIME_FORMATS = {"h:mm", "HH:mm"};

    /**
     * Pre-selects the row whose pattern equals currentFormat; indexOf gives -1 for a pattern not
     * in TIME_FORMATS. "h:mm" is the 12-hour clock and "HH:mm" the 24-hour clock, so 14:05 shows
     * as 2:05 or 14:05.
     */
    public static void showTimeFormatDialog(final Activity activity, String currentFormat) {
        new MaterialDialog.Builder(activity)
                .title(R.string.time_format)
                .autoDismiss(true)
                .items(R.array.time_format_array)
                .itemsCallbackSingleChoice(
                        Arrays.asList(TIME_FORMATS).indexOf(currentFormat),
                        new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                // which indexes the array's rows, so the string array and
                                // TIME_FORMATS must keep the same length and order. Returning true
                                // accepts the choice.
                                PreferenceUtils.setTimeFormat(activity, TIME_FORMATS[which]);
                                return true;
                            }
                        }
                )
                .show();
    }

    /** A text shows the unlock bar with it; an empty text hides the bar. */
    public static void showUnlockTextDialog(final Activity activity) {
        // With the bar off, the field starts empty, so confirming without typing keeps the bar
        // off.
        String current = PreferenceUtils.isUnlockBarEnabled(activity) ? PreferenceUtils.getUnlockText(activity) : "";
        new MaterialDialog.Builder(activity)
                .title(R.string.change_unlock_text)
                .content(R.string.unlock_text_content)
                .input(activity.getString(R.string.unlock_text_default), current, true,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // Trimming makes an all-space input count as empty. The bar is
                                // then switched off, and the stored text is kept.
                                String text = input.toString().trim();
                                PreferenceUtils.setUnlockBarEnabled(activity, !text.isEmpty());
                                if (!text.isEmpty()) {
                                    PreferenceUtils.setUnlockText(activity, text);
                                }
                            }
                        })
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .show();
    }
}
