package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the RMSwitch library's switch (com.rm:rmswitch, not served): green when checked,
 * grey when not. A tap toggles it and tells its observers; setChecked only shows the state.
 */
public class RMSwitch extends View {

    /** Observer of taps: told the switch and its new state. */
    public interface RMSwitchObserver {
        void onCheckStateChange(RMSwitch rmSwitch, boolean isChecked);
    }

    private final List<RMSwitchObserver> observers = new ArrayList<>();
    private boolean checked;

    public RMSwitch(Context context) {
        this(context, null);
    }

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setChecked(false);
    }

    public void addSwitchObserver(RMSwitchObserver observer) {
        observers.add(observer);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundColor(checked ? Color.rgb(76, 217, 100) : Color.rgb(199, 199, 204));
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        for (RMSwitchObserver observer : observers) {
            observer.onCheckStateChange(this, checked);
        }
        return super.performClick();
    }
}
