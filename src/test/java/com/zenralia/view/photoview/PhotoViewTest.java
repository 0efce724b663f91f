/*
 * Places a 300x300 PhotoView in an activity, gives it a 150x75 bitmap and reads the image matrix
 * to check the first fit. It then sends single and double taps with chosen event times. The main
 * looper's clock is moved on so the gesture timeouts pass before counting.
 */
package com.zenralia.view.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoViewTest {

    private static void tap(PhotoView view, long t) {
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // UP comes 50 ms after DOWN at the same point, so each pair reads as a quick tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private static float scaleX(PhotoView view) {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        // The horizontal scale the view currently draws the bitmap with.
        return v[Matrix.MSCALE_X];
    }

    /** The image is fitted into the view; a tap reports onViewTap, a double tap zooms in. */
    @Test
    public void tapReportsAndDoubleTapZooms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        PhotoView view = new PhotoView(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 300));
        activity.setContentView(root);
        view.setImageBitmap(Bitmap.createBitmap(150, 75, Bitmap.Config.ARGB_8888));
        int[] taps = {0};
        view.setOnViewTapListener((v, x, y) -> taps[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        // 150 px of width fitted into 300 gives scale 2; the height of 75 becomes 150, which also
        // fits.
        assertEquals(2f, scaleX(view), 0.01f);

        tap(view, SystemClock.uptimeMillis());
        // Waiting 500 ms lets the double-tap window run out, so the single tap is confirmed and
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, taps[0]);

        long t = SystemClock.uptimeMillis();
        tap(view, t);
        // A second tap 120 ms after the first makes a double tap. The tap count staying at 1 shows
        // a double tap does not report onViewTap.
        tap(view, t + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, taps[0]);
        // The zoom multiplies the fitted scale of 2 by MID_SCALE.
        assertEquals(2f * PhotoViewAttacher.MID_SCALE, scaleX(view), 0.01f);
    }
}
