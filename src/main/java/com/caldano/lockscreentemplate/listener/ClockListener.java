package com.caldano.lockscreentemplate.listener;

/** A view showing the clock: told when the minute or the day changes. */
public interface ClockListener {
    void updateTime();

    void updateDate();
}
