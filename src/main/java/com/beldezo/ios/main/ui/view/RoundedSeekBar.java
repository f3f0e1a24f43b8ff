package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.math.MathUtils;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Exposes a caller-facing range of 0..roundedMax while the underlying bar always runs on
 * 0..INNER_MAX, so the thumb moves in fine steps even for small rounded ranges.
 */
public class RoundedSeekBar extends AppCompatSeekBar {
    /**
     * Fixed resolution of the inner bar. For example, with roundedMax 4 and roundedProgress 3 the
     * inner progress is 3 / 4 * 10000 = 7500.
     */
    protected static final int INNER_MAX = 10_000;
    private boolean locked;
    private boolean maxLocked = false;
    private OnSeekBarChangeListener seekBarChangeListener;
    private int roundedMax;
    private int roundedProgress;
    protected final OnSeekBarChangeListener internalListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Drags move only the inner bar, so the rounded value follows it here.
            roundedProgress = toRoundedProgress(progress);
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onProgressChanged(seekBar, roundedProgress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBarChangeListener != null) {
                seekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    public RoundedSeekBar(Context context) {
        this(context, null);
    }

    public RoundedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered on super because the override below only stores the caller's listener. Inner
        // progress changes reach it as rounded progress.
        super.setOnSeekBarChangeListener(internalListener);
        super.setMax(INNER_MAX);
        // Set after super.setMax so the constructor's own call passes. From here on, any setMax
        // with a value other than INNER_MAX throws.
        maxLocked = true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }

    /**
     * Never animates; use setProgressInternal to request animation.
     */
    synchronized public void setRoundedProgress(int roundedProgress) {
        setProgressInternal(roundedProgress, false);
    }

    public void setProgressInternal(int roundedProgress, boolean animate) {
        // Values outside 0..roundedMax are pinned to the nearest bound. A value equal to the
        // current one skips the update when the thumb already stands at its position.
        roundedProgress = MathUtils.clamp(roundedProgress, 0, roundedMax);
        final int progress = Math.round(((float) roundedProgress / roundedMax) * INNER_MAX);
        if (roundedProgress != this.roundedProgress || progress != getProgress()) {
            this.roundedProgress = roundedProgress;
            // setProgress(int, boolean) exists only from API 24 (N); older devices jump without
            // animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                super.setProgress(progress, animate);
            } else {
                super.setProgress(progress);
            }
        }
    }

    public int getRoundedProgress() {
        return roundedProgress;
    }

    synchronized public void setRoundedMax(int roundedMax) {
        // Only stores the value. roundedProgress and the inner position are not rescaled until the
        // next progress update, which moves the thumb even for an unchanged rounded value.
        this.roundedMax = roundedMax;
    }

    public int getRoundedMax() {
        return roundedMax;
    }

    public int toRoundedProgress(int progress) {
        // Inverse of the mapping in setProgressInternal, rounded to the nearest step. For example,
        // 7500 with roundedMax 4 gives 3.
        return Math.round(progress / (float) INNER_MAX * roundedMax);
    }

    @Override
    synchronized public void setMax(int roundedMax) {
        if (maxLocked && roundedMax != INNER_MAX) {
            throw new IllegalArgumentException("max value cannot be modified - must be equal to INNER_MAX (" + INNER_MAX + ")." +
                    " Use setRoundedMax and setRoundedProgress instead.");
        } else {
            super.setMax(roundedMax);
        }
    }

    @Override
    synchronized public void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    synchronized public int getProgress() {
        return super.getProgress();
    }

    @Override
    synchronized public int getMax() {
        return super.getMax();
    }

    protected void lock() {
        locked = true;
    }
}
