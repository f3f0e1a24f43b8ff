/*
 * Caches the first measured size and the first child positions of a ConstraintLayout for each
 * screen orientation, then replays them instead of measuring and laying out again. onMeasure keys
 * a Point array by the configuration's orientation value, and onLayout keys an array of child
 * rectangles the same way. onLayout acts only when the orientation differs from the one seen on
 * the previous layout pass. Once an entry is filled it is reused for every later pass in that
 * orientation, whatever measure specs or layout bounds arrive.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;

public class MeasureCacheConstraintLayout extends ConstraintLayout{

    /**
     *  Used to detect configuration change and update the base dimens
     */
    private int lastOrientation = -1;
    // Caches below are indexed by the configuration's orientation value
    private Point[] measuredSizes;
    /**
     * Three slots cover the Configuration orientation values 0 (undefined), 1 (portrait) and 2
     * (landscape), which index this array and measuredSizes directly.
     */
    private final Rect[][] childBounds = new Rect[3][];


    public MeasureCacheConstraintLayout(Context context) {
        super(context);
    }

    public MeasureCacheConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeasureCacheConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measuredSizes == null) {
            measuredSizes = new Point[3];
        }
        int currentOrientation = getContext().getResources().getConfiguration().orientation;
        // The first pass in an orientation runs the real measure and stores the result; later
        // passes ignore both measure specs and restore the stored size without measuring any
        // child.
        if (measuredSizes[currentOrientation] == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measuredSizes[currentOrientation] = new Point(getMeasuredWidth(), getMeasuredHeight());
        } else {
            setMeasuredDimension(measuredSizes[currentOrientation].x, measuredSizes[currentOrientation].y);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int orientation = getContext().getResources().getConfiguration().orientation;

        // Repeated layout passes in the same orientation do nothing, so children keep the
        // positions set by the first pass after a rotation.
        if (orientation != lastOrientation) {
            if (childBounds[orientation] == null) {
                super.onLayout(changed, l, t, r, b);

                childBounds[orientation] = new Rect[getChildCount()];

                for (int i = 0; i < getChildCount(); i++) {
                    childBounds[orientation][i] = captureChildBounds(i);
                }
            } else if (childBounds[orientation] != null && childBounds[orientation].length == getChildCount()) {
                for (int i = 0; i < getChildCount(); i++) {
                    layoutChildFromCache(orientation, i);
                }
            } else if (childBounds[orientation] == null) {
                Log.e("MeasureConstraint", "layoutChildren: missing bounds");
            } else {
                Log.e("MeasureConstraint", "layoutChildren: view count changed but measured cache was not invalidated");
            }
        }

        // Recorded after every pass, including the ones that did nothing, so the next rotation is
        // detected.
        lastOrientation = orientation;
    }

    private Rect captureChildBounds(int i) {
        return new Rect(getChildAt(i).getLeft(), getChildAt(i).getTop(), getChildAt(i).getRight(), getChildAt(i).getBottom());
    }

    private void layoutChildFromCache(int orientation, int i) {
        getChildAt(i).layout(childBounds[orientation][i].left, childBounds[orientation][i].top, childBounds[orientation][i].right, childBounds[orientation][i].bottom);
    }
}
