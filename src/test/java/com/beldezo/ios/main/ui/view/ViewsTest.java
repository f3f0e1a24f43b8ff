/*
 * Robolectric tests, drawing with native graphics, for four custom widgets: a seek bar mapping a
 * few steps onto a fixed inner scale, a touch-driven vertical seek bar, a layout clipping each
 * corner to its own radius beside a constraint layout that reuses measurements, and a square digit
 * key. Each test builds its view from the shared test support, sizes it, then checks progress,
 * listener calls or pixels drawn into a bitmap.
 */
package com.beldezo.ios.main.ui.view;

import android.graphics.*;
import android.support.constraint.ConstraintLayout;
import android.view.*;

import com.lomo.iphonex.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.util.*;

import static com.lomo.iphonex.lock.screen.TestSupport.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    @Test
    public void roundedSeekBarMapsRoundedProgressToInnerScale() {
        // Steps map linearly onto a 0..10000 inner scale: with max 4, step 3 is 3 * 10000 / 4 =
        // 7500, and 7500 maps back to step 3.
        RoundedSeekBar bar = new RoundedSeekBar(context(), attrs());
        bar.setRoundedMax(4);
        bar.setRoundedProgress(3);
        assertEquals(7500, bar.getProgress());
        assertEquals(3, bar.toRoundedProgress(7500));
        // Out-of-range steps clamp: 9 gives the full 10000 and -1 gives 0.
        bar.setRoundedProgress(9);
        assertEquals(10000, bar.getProgress());
        bar.setRoundedProgress(-1);
        assertEquals(0, bar.getProgress());
        bar.setRoundedProgress(3);
        // Changing the step count keeps the inner scale, so step 3 of 8 is 3750.
        bar.setRoundedMax(8);
        bar.setRoundedProgress(3);
        assertEquals(3750, bar.getProgress());
        // The inner max is fixed, so setting it directly is rejected.
        assertThrows(IllegalArgumentException.class, () -> bar.setMax(100));
    }

    @Test
    public void verticalSeekbarDragReportsMoreProgressHigherUp() {
        VerticalSeekbar bar = show(new VerticalSeekbar(context(), attrs()), 60, 500);
        List<Integer> reported = new ArrayList<>();
        bar.setOnProgressChangedListener((view, progress) -> reported.add(progress));
        // With the bar 500 high, y = 125 is 375 above the bottom, 75 percent, and y = 400 is 100
        // above it, 20 percent; the down at 450 reports nothing.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 450}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 125}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 30, touch[1], 0));
        }
        // The move to 300 passes the touch slop and reports nothing.
        assertEquals(Arrays.asList(75, 20), reported);
        assertEquals(20, bar.getRoundedProgress());
    }

    @Test
    public void roundedCornerLayoutReadsAttrsAndMeasureCacheReplays() {
        // Radii 0, 10, 20 and 40 for the four corners, with an opaque green overlay filling the
        // middle.
        RoundedCornerRelaiveLayout rounded = layout(new RoundedCornerRelaiveLayout(context(), attrs(
                R.attr.overlayColor, "#ff00ff00", R.attr.topLeftRadius, "0", R.attr.topRightRadius, "10",
                R.attr.bottomLeftRadius, "20", R.attr.bottomRightRadius, "40")), 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // A quarter circle of radius r leaves about r * (1 - 1/sqrt 2) clear pixels along its
        // corner diagonal: 0, 2.9, 5.9 and 11.7, which round to the 0, 3, 6 and 12 asserted below.
        rounded.draw(new Canvas(bitmap));
        assertEquals(0xff00ff00, bitmap.getPixel(200, 200));
        // Clear pixels on each corner's diagonal.
        assertEquals(Arrays.asList(0, 3, 6, 12), Arrays.asList(clearDiagonal(bitmap, 0, 0, 1, 1),
                clearDiagonal(bitmap, 399, 0, -1, 1), clearDiagonal(bitmap, 0, 399, 1, -1), clearDiagonal(bitmap, 399, 399, -1, -1)));
        rounded.setOverlayColor(Color.BLUE);
        rounded.draw(new Canvas(bitmap));
        assertEquals(Color.BLUE, bitmap.getPixel(200, 200));
        // Shrunk to 200 by 200, the view no longer reaches the bitmap's lower right quarter, which
        // stays clear.
        layout(rounded, 200, 200);
        bitmap.eraseColor(0);
        rounded.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(300, 300));

        MeasureCacheConstraintLayout cached = new MeasureCacheConstraintLayout(context(), attrs());
        View child = new View(cached.getContext());
        cached.addView(child, new ConstraintLayout.LayoutParams(50, 40));
        layout(cached, 200, 300);
        // A second measure with a new size still reports the first width of 200.
        layout(cached, 100, 100);
        assertEquals(200, cached.getMeasuredWidth());
        // A landscape pass, a moved child and the return to portrait must end with the child back
        // at its own 0, 0, 50, 40 bounds.
        RuntimeEnvironment.setQualifiers("+land");
        layout(cached, 300, 200);
        child.layout(1, 2, 3, 4);
        RuntimeEnvironment.setQualifiers("+port");
        layout(cached, 200, 300);
        assertEquals(Arrays.asList(0, 0, 50, 40), Arrays.asList(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
    }

    @Test
    public void numberImageViewMeasuresSquareDrawsItsDigitAndPressesOnTouch() {
        // Given 300 by 200, the key measures to the smaller side, a 200 by 200 square.
        NumberImageView key = show(new NumberImageView(context(), attrs(R.attr.text, "5")), 300, 200);
        assertEquals(Arrays.asList(200, 200), Arrays.asList(key.getWidth(), key.getHeight()));
        List<View> clicked = new ArrayList<>();
        key.setOnClickListener(clicked::add);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        key.draw(new Canvas(bitmap));
        // A white digit; no press circle yet.
        int[] pixels = new int[200 * 200];
        bitmap.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        assertTrue(Arrays.stream(pixels).filter(pixel -> pixel == Color.WHITE).count() > 500);
        assertEquals(0, Color.alpha(bitmap.getPixel(30, 98)));

        // The click fires on ACTION_DOWN itself, with no release.
        key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(Arrays.<View>asList(key), clicked);
        // After 200 ms the press circle covers the sampled point at alpha 192.
        idleMainLooper(200, MILLISECONDS);
        bitmap.eraseColor(0);
        key.draw(new Canvas(bitmap));
        assertEquals(192, Color.alpha(bitmap.getPixel(30, 98)));
        // A key built without attributes still consumes a down event.
        assertTrue(new NumberImageView(context()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    /**
     * Steps from (x, y) by (dx, dy) while the pixel's alpha is below 128 and returns the number of
     * clear steps; an opaque pixel must come before the bitmap edge, since getPixel throws outside
     * the bitmap.
     */
    private static int clearDiagonal(Bitmap bitmap, int x, int y, int dx, int dy) {
        int n = 0;
        while (Color.alpha(bitmap.getPixel(x + n * dx, y + n * dy)) < 128) {
            n++;
        }
        return n;
    }
}
