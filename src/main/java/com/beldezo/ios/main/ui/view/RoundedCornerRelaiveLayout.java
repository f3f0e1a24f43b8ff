/*
 * Fills the layout's background with a rounded rectangle in an overlay colour, with each corner
 * radius set separately, then lets the children draw on top. readAttributes converts the dp radii
 * to pixels and builds the corner array once. setOverlayColor and onSizeChanged both drop the
 * cached path, and the next onDraw rebuilds the path and its paint from the current size and
 * colour.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.beldezo.ios.R.styleable;
import com.lomo.iphonex.lock.screen.R;

/**
 * Use this layout to add rounded corner to your view
 */

public class RoundedCornerRelaiveLayout extends RelativeLayout {
    /**
     * Null marks the path and overlayPaint as stale; onDraw rebuilds both before drawing.
     */
    private Path clipPath = null;
    private int overlayColor;
    private float[] cornerRadii;
    private Paint overlayPaint;

    public RoundedCornerRelaiveLayout(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public RoundedCornerRelaiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public RoundedCornerRelaiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Each radius is read as a float in dp and converted to px.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Used when the overlayColor attribute is absent, including the one-argument constructor,
        // where attrs is null and every radius falls back to 0.
        int defaultOverlayColor = getResources().getColor(R.color.colorAccent);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        TypedArray attributes = context.obtainStyledAttributes(attrs, styleable.RoundedCornerRelaiveLayout);
        // Each radius is a plain float in dp; on a 2.0 density screen, 12 dp becomes 24 px.
        float topRightRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, attributes.getFloat(styleable.RoundedCornerRelaiveLayout_topRightRadius, 0), dm);
        float topLeftRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, attributes.getFloat(styleable.RoundedCornerRelaiveLayout_topLeftRadius, 0), dm);
        float bottomRightRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, attributes.getFloat(styleable.RoundedCornerRelaiveLayout_bottomRightRadius, 0), dm);
        float bottomLeftRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, attributes.getFloat(styleable.RoundedCornerRelaiveLayout_bottomLeftRadius, 0), dm);
        setOverlayColor(attributes.getColor(styleable.RoundedCornerRelaiveLayout_overlayColor, defaultOverlayColor));
        attributes.recycle();

        // addRoundRect takes eight values, an x and y radius pair per corner, clockwise from
        // top-left; both values of each pair are equal, so every corner is a circular arc.
        cornerRadii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
        // ViewGroups skip onDraw by default; this turns it back on so the overlay is painted.
        setWillNotDraw(false);
    }

    public void setOverlayColor(int color) {
        overlayColor = color;
        // Clearing the path also forces a new Paint with the new colour on the next draw.
        clipPath = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is sized to the view, so a resize must rebuild it.
        clipPath = null;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // Path and paint are built on the first draw after a resize or setOverlayColor, from the
        // size and colour at that moment.
        if (clipPath == null)
            buildClipPath(canvas.getWidth(), canvas.getHeight());
        canvas.drawPath(clipPath, overlayPaint);
        super.onDraw(canvas);
    }

    private void buildClipPath(int width, int height) {
        // The rectangle spans the view's own width and height, taken from the view rather than
        // from the arguments.
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        clipPath = new Path();
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(overlayColor);

    }
}
