/*
 * Builds a vertical, centred pair of white TextViewWithFont lines, a size-72 time above a size-20
 * date. It formats the current moment into them only when its owner calls updateTime or
 * updateDate; nothing here schedules updates.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.lockscreentemplate.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The lock screen's clock, in the time format the settings store, above the date. */
public class TimeDateView extends LinearLayout {
    private final TextView time;
    private final TextView date;

    public TimeDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        time = add(72);
        date = add(20);
    }

    private TextView add(float size) {
        TextView text = new TextViewWithFont(getContext());
        text.setTextColor(Color.WHITE);
        // setTextSize with a bare number uses sp units.
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(text);
        return text;
    }

    public void updateTime() {
        // The format is read from the settings on each call, so a changed format shows at the next
        // update; the default locale applies.
        time.setText(new SimpleDateFormat(PreferenceUtils.getTimeFormat(getContext())).format(new Date()));
    }

    public void updateDate() {
        // Full weekday name, full month name and day of month, in the default locale.
        date.setText(new SimpleDateFormat("EEEE, MMMM d").format(new Date()));
    }
}
