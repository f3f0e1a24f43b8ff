/*
 * Turns the inherited horizontal RoundedSeekBar into a vertical one by swapping width and height
 * when measuring and sizing, and by rotating the canvas a quarter turn before the parent draws.
 * Its own touch handling maps vertical drag position to progress, with the top as the maximum, and
 * reports a 0 to 100 value to an OnProgressChangedListener. A thumb icon from the thumbIcon
 * attribute is drawn upright over the bar, and a press scales the view up slightly and can become
 * a long click if held still.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.math.MathUtils;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.debug.log.Logger;
import com.beldezo.ios.R.styleable;
import com.lomo.iphonex.lock.screen.R;

public class VerticalSeekbar extends RoundedSeekBar {

    private OnProgressChangedListener progressListener;
    /**
     * Posted on ACTION_DOWN and removed when a drag starts or the touch ends, so only a press held
     * still past the long-press timeout reaches performLongClick.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            performLongClick();
        }
    };
    private int touchSlop;
    private float touchStartY;
    /**
     * True from the first move past touchSlop until the next up or cancel.
     */
    private boolean tracking;
    private int thumbResId = R.drawable.ic_info_primary;

    /**
     * Filled on the first onDraw and reused after that.
     */
    private Bitmap thumbBitmap;

    public VerticalSeekbar(Context context) {
        this(context, null);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(
                    attrs, styleable.VerticalSeekbar);
            // If the thumb attribute is not set, the default icon is used.
            thumbResId = typedArray.getResourceId(styleable.VerticalSeekbar_thumbIcon, R.drawable.ic_info_primary);
            typedArray.recycle();
        }

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    private void cacheThumb() {
        thumbBitmap = drawableToBitmap(thumbResId);
    }

    private Bitmap drawableToBitmap(int drawableId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), drawableId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the parent with the specs swapped, then swaps the result back, so the parent
        // sizes itself as a horizontal bar whose length is this view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.save();
        // Rotating by -90 and shifting by the height maps the parent's horizontal track onto the
        // vertical axis, with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0f);

        if (thumbBitmap == null) cacheThumb();
        super.onDraw(c);
        // Restored before the thumb is drawn, so the icon stays upright: centred horizontally,
        // with its centre at 80% of the height, such as 200 px down a 250 px tall bar.
        c.restore();
        c.drawBitmap(thumbBitmap, getWidth() / 2 - thumbBitmap.getWidth() / 2,
                getHeight() * 0.8f - thumbBitmap.getHeight() / 2,
                null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the parent the size swapped, matching onMeasure.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once a press starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                touchStartY = event.getY();
                getHandler().postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                animate()
                        .scaleX(1.05f)
                        .scaleY(1.05f)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tracking) {
                    tracking = false;
                    internalListener.onStopTrackingTouch(this);
                }
                getHandler().removeCallbacks(longPressRunnable);
                animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(200)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
                // Up and cancel return false; every other action returns true.
                return false;
            case MotionEvent.ACTION_MOVE:
                // The first move farther than touchSlop from the down point only starts tracking
                // and cancels the long press; progress changes begin with the following move.
                if (!tracking && Math.abs(event.getY() - touchStartY) > touchSlop) {

                    internalListener.onStartTrackingTouch(this);
                    getHandler().removeCallbacks(longPressRunnable);
                    tracking = true;
                    break;
                }

                if (tracking) {
                    // The top edge, y 0, gives getMax(), and each full view height further down
                    // subtracts INNER_MAX; the clamp keeps the result between 0 and getMax().
                    int progress = getMax() - (int) (event.getY() * INNER_MAX / getHeight());
                    int newProgress = MathUtils.clamp(progress, 0, getMax());
                    lock();
                    Logger.log(getProgress());
                    if (newProgress >= 0) {
                        setProgress(newProgress);
                        // The listener is called without a null check, so it must be set before
                        // any drag reaches this point.
                        progressListener.onProgressChanged(this, toRoundedProgress(newProgress));
                    } else {
                        setProgress(0);
                        progressListener.onProgressChanged(this, toRoundedProgress(newProgress));
                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
            default:
                break;
        }

        return true;
    }

    @Override
    public int toRoundedProgress(int innerProgress) {
        // Turns inner progress into a rounded percentage of INNER_MAX, so a quarter of INNER_MAX
        // gives 25.
        return Math.round(innerProgress / (float) INNER_MAX * 100);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Pivot at the centre, so the press scale animation grows the view evenly around its
        // middle.
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        progressListener = progressChangedListener;
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(View view, int progress);
    }
}
