/*
 * Tracks a drag in raw screen coordinates from the touch-down point, scaling the icon from 1 up to
 * 1.5 as the drag nears THRESHOLD_DP. When the finger lifts, it fires OnSwipedListener if the drag
 * reached the threshold. Both lift and cancel then reset the scale to 1.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A shortcut icon that grows while it is dragged; a drag of at least THRESHOLD_DP from where it
 * started fires the listener when the finger lifts.
 */
public class ExpandingImageView extends ImageView {
    private static final float THRESHOLD_DP = 80;

    public interface OnSwipedListener {
        void onSwiped();
    }

    private OnSwipedListener listener;
    private float startX, startY;

    public ExpandingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipedListener(OnSwipedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Threshold in pixels: at density 2, 80 dp is 160 px.
        float threshold = THRESHOLD_DP * getResources().getDisplayMetrics().density;
        // Raw coordinates don't move when the view scales, so growing the icon doesn't change the
        // measured distance.
        float distance = (float) Math.hypot(event.getRawX() - startX, event.getRawY() - startY);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                // Returning true on down keeps the following move and up events coming to this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Half the capped ratio is added: 80 px against a 160 px threshold gives 1.25, and
                // 160 px or more stays at 1.5.
                float scale = 1 + Math.min(distance / threshold, 1) / 2;
                setScaleX(scale);
                setScaleY(scale);
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= threshold && listener != null) {
                    listener.onSwiped();
                }
                // fall through: the icon shrinks back
            case MotionEvent.ACTION_CANCEL:
                setScaleX(1);
                setScaleY(1);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
