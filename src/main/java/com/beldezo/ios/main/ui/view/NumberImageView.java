/*
 * Draws a square button showing either one text label in the app's typeface or a back-arrow
 * bitmap, over a translucent circle that grows on touch and fades after release. onMeasure fixes
 * the square side and derives the circle diameter and text size, and onDraw builds its paints
 * lazily from those values. onTouchEvent starts a grow animator and, through the shared
 * touchReleased and showAnimationDone flags, the fade starts only after the grow has ended,
 * whether the finger lifts early or late.
 */
package com.beldezo.ios.main.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.beldezo.ios.R.styleable;
import com.lomo.iphonex.lock.screen.R;
import com.beldezo.ios.main.ui.settings.manager.PurchaseManager;

/**
 * Custom view to show numbers in custom font
 */


public class NumberImageView extends ImageView {
    //custom attributes
    private String text;
    /**
     * Decoded only when the showBackButton attribute is true, and onDraw draws it only in that
     * case.
     */
    private Bitmap backIcon;

    //inner working
    private float textSize;
    /**
     * Set in onMeasure to 98% of the square side; every circle and text position in onDraw is
     * derived from it.
     */
    private int diameter;
    private int circleAlpha;
    /**
     * circleRadius and circleAlpha are written by the animator update listeners and read on the
     * next onDraw.
     */
    private float circleRadius = 0;

    private Rect textBounds = new Rect();
    private Paint circlePaint;
    private Paint textPaint;

    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;

    /**
     * Set when the finger lifts while the grow animation is still running, so its end listener
     * starts the fade instead of ACTION_UP.
     */
    private boolean touchReleased;
    boolean showAnimationDone = false;
    boolean showBackButton = false;


    /**
     * This constructor reads no attributes; it creates the animators that onTouchEvent starts.
     */
    public NumberImageView(Context context) {
        super(context);
        initAnimators();
    }

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NumberImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Paints are created on the first draw because textSize is only known after onMeasure; a
        // later measure with another size does not change the text size of the existing paint.
        if (text != null || showBackButton) {
            if (textPaint == null) {
                initPaints(getContext());
            }
            if (!showBackButton) {


                // Only the first character's bounds are taken, and they fix the vertical centring;
                // text must be non-empty or this call throws.
                textPaint.getTextBounds(text, 0, 1, textBounds);
                //get width of text string to properly align in
                float textWidth = textPaint.measureText(text);
                circlePaint.setAlpha(circleAlpha);
                canvas.drawCircle(diameter / 2.0f, diameter / 2.0f, circleRadius, circlePaint);
                int textHeight = textBounds.height();
                // The text is centred horizontally on its full width and vertically on the first
                // glyph's height: with diameter 98, width 20 and height 30, x = 49 - 10 = 39 and
                // the baseline y = 49 + 15 = 64.
                canvas.drawText(text, (diameter / 2 - textWidth / 2.0f), (diameter / 2 + textHeight / 2.0f), textPaint);

            }
            if (showBackButton) {
                circlePaint.setAlpha(circleAlpha);
                canvas.drawCircle(diameter / 2.0f, diameter / 2.0f, circleRadius, circlePaint);
                // The bitmap is centred on the circle; its half sizes use integer division, so odd
                // dimensions shift it half a pixel up and left.
                canvas.drawBitmap(backIcon, diameter / 2.0f - backIcon.getWidth() / 2, diameter / 2.0f - backIcon.getHeight() / 2, null);
            }
        }
        // The ImageView's own drawable is drawn last, on top of the circle and the label.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);


        int width, height;

        // AT_MOST caps a side at 500 px and UNSPECIFIED gives 0, which makes the whole view 0
        // size. For example AT_MOST 800 wide and EXACTLY 300 high give width 500, height 300, size
        // 300, diameter 294 and textSize 205.8.
        if(heightMode == MeasureSpec.AT_MOST){
            height = Math.min(500, heightSize);
        } else if(heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        } else {
            height = 0;
        }

        if(widthMode == MeasureSpec.AT_MOST){
            width = Math.min(500, widthSize);
        } else if(widthMode == MeasureSpec.EXACTLY){
            width = widthSize;
        } else {
            width = 0;
        }

        int size = Math.min(width, height);

        diameter = (int) (size * 0.98f);

        textSize = diameter * 0.7f;

        setMeasuredDimension(size, size);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so this view keeps receiving the gesture's UP or CANCEL;
        // the click fires on press, not on release.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                showAnimationDone = false;
                touchReleased = false;
                showAnimator.start();
                performClick();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // If the grow is still running, the fade is deferred by setting the flag that
                // showAnimator's end listener checks.
                if (showAnimationDone) {
                    hideAnimator.start();
                } else {
                    touchReleased = true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (showAnimationDone) {
                    hideAnimator.start();
                } else {
                    touchReleased = true;
                }
                break;
            }
        }
        return true;
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        // Attributes are read through the theme; the TypedArray must be recycled only after its
        // last read.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, styleable.NumberImageView, 0, 0);
        text = attributes.getString(styleable.NumberImageView_text);
        showBackButton = attributes.getBoolean(styleable.NumberImageView_showBackButton, false);
        Log.e("numberImageView", "BACK BUTTON" + showBackButton);
        attributes.recycle();
        if (showBackButton) {
            backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back_white_24dp);
        }        //create animators
        initAnimators();
    }

    protected void initAnimators() {
        // Grows from 0 to 0.8 over 150 ms: radius = diameter / 2 * factor, so with diameter 98 and
        // factor 0.5 the radius is 24.5 and alpha 120, ending at radius 39.2 and alpha 192.
        showAnimator = ValueAnimator.ofFloat(0.0f, 0.8f);
        // setFrameDelay is static, so the 5 ms frame delay applies to every animator in the
        // process, not only these two.
        ObjectAnimator.setFrameDelay(5);
        showAnimator.setDuration(150);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float factor = (float) (animation.getAnimatedValue());
                circleRadius = (diameter / 2.0f) * factor;
                circleAlpha = (int) (240 * factor);
                invalidate();
            }
        });
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showAnimationDone = true;
                if (touchReleased) {
                    hideAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // The fade changes only alpha, from 180 * 0.8 = 144 down to 0, and leaves the radius at
        // its grown value; the circle's alpha therefore drops from 192 to 144 when the fade
        // starts.
        hideAnimator = ValueAnimator.ofFloat(0.8f, 0.0f);
        hideAnimator.setDuration(150);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float factor = (float) (animation.getAnimatedValue());
                circleAlpha = (int) (180 * factor);
                invalidate();
            }
        });
    }

    /**
     * The circle colour's alpha is overwritten with circleAlpha before every draw, so only its
     * white RGB value matters.
     */
    private void initPaints(Context context) {
        //set paint with custom typeface for text
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(PurchaseManager.getInstance().getTypeface());

        //circle paint
        circlePaint = new Paint();
        circlePaint.setColor(Color.argb(180, 255, 255, 255));
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
    }

}
