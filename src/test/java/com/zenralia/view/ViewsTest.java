/*
 * Exercises the app's custom touch views with native graphics, so that drawing produces real
 * pixels. place adds each view to a FrameLayout and measures and lays it out at fixed bounds. drag
 * feeds it MotionEvents, and idle moves the main looper on so snap animations finish. Results are
 * read from getters or from paintedLeft, which draws the view into a bitmap and finds the first
 * painted pixel on a row.
 */
package com.zenralia.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.zenralia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The touch views, each placed in a parent and driven by MotionEvents as a finger does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity and
     * parent.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    private <T extends View> T place(T view, int left, int width, int height) {
        parent.addView(view);
        // EXACTLY specs force the given size, and layout puts the view at left..left + width
        // inside the parent. A nonzero left lets a test tell whether a view works in its own
        // coordinates or its parent's.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(left, 0, left + width, height);
        return view;
    }

    private static void touch(View view, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // Every event is at y = 5, with its down time equal to its event time; only x changes.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    private static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        // The first MOVE repeats the DOWN point, so the whole distance arrives with the second
        // MOVE.
        touch(view, MotionEvent.ACTION_MOVE, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the view as the screen does; gives the leftmost painted x on row y, or -1. */
    private static int paintedLeft(View view, int y) {
        // The bitmap has the view's own size, so the x returned is measured from the view's left
        // edge, not the parent's.
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        for (int x = 0; x < screen.getWidth(); x++) {
            if (Color.alpha(screen.getPixel(x, y)) != 0) {
                return x;
            }
        }
        return -1;
    }

    /** The switch, placed away from its parent's left edge, snaps to the half nearer its rectangle. */
    @Test
    public void selectorSnapsToTheNearerHalf() {
        SelectorLayout selector = place(new SelectorLayout(activity), 100, 400, 60);
        int left = paintedLeft(selector, 30);
        // In a 400-wide view the middle is 200. The drag ends at 380, which is past it, so the
        // thumb snaps to the right half, 200 px further on.
        drag(selector, 200, 380);
        idle(500);
        assertEquals(left + 200, paintedLeft(selector, 30));
        // A 40 px move back leaves the finger still right of the middle, so the thumb must stay
        // right.
        drag(selector, 300, 260); // a little back: stays right
        idle(500);
        assertEquals(left + 200, paintedLeft(selector, 30));
        // A 180 px move left ends at 120, which is left of the middle, so the thumb returns to its
        // starting place.
        drag(selector, 300, 120); // almost all the way: goes left
        idle(500);
        assertEquals(left, paintedLeft(selector, 30));
    }

    /** The crop view fits each new bitmap, and a drag moves it once however often it redraws. */
    @Test
    public void cropImageMovesOncePerDrag() {
        TranslateImageView image = place(new TranslateImageView(activity, null), 0, 300, 300);
        // A drag before any bitmap only has to pass without error; the later 0.25 shows it leaves
        // nothing behind.
        drag(image, 200, 150); // before any bitmap
        paintedLeft(image, 0);
        image.setImageBitmap(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        paintedLeft(image, 0);
        // A 600x300 bitmap fitted to 300 px of height keeps scale 1 and is 600 wide. The centred
        // 300-wide window leaves 150 px on each side, so x1 = 150 / 600 = 0.25.
        assertEquals(0.25, image.getImageLabel().getX1(), 1e-3);
        drag(image, 200, 150);
        paintedLeft(image, 0);
        paintedLeft(image, 0);
        // The 50 px drag shifts the window from 150 to 200. Drawing twice still gives 200 / 600,
        // so the shift is applied once per drag, not once per draw.
        assertEquals(200 / 600.0, image.getImageLabel().getX1(), 1e-3);
        image.setImageBitmap(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        paintedLeft(image, 0);
        // A new bitmap is fitted afresh, so x1 goes back to the centred 0.25.
        assertEquals(0.25, image.getImageLabel().getX1(), 1e-3);
    }

    /** A drag let go past the bars' right end rates 5; a half rating with no star left for it shows. */
    @Test
    public void ratingBarsStayWithinTheirStars() {
        AttributeSet clickable = Robolectric.buildAttributeSet().addAttribute(R.attr.clickable, "true").build();
        AttributeSet fourStars = Robolectric.buildAttributeSet().addAttribute(R.attr.starCount, "4").build();
        List<Integer> ratings = new ArrayList<>();
        MJRatingBar bar = place(new MJRatingBar(activity, clickable), 0, 200, 20);
        bar.setOnRatingChangeListener(ratings::add);
        // The drag ends at x = 300, 100 px past the end of the 200-wide bar. With each listener
        // hearing exactly one 5, List.of(5, 5) also rules out extra calls during the moves.
        drag(bar, 100, 300);
        StarRatingBar stars = place(new StarRatingBar(activity, clickable), 0, 200, 20);
        stars.setOnRatingChangeListener(ratings::add);
        drag(stars, 100, 300);
        assertEquals(List.of(5, 5), ratings);
        new MJRatingBar(activity, fourStars).setRatingWithType(4.5, 0);
        // No star is left for the half of 4.5 on four stars. These two calls have no assert; the
        // test only needs them to run without throwing.
        new StarRatingBar(activity, fourStars).applyRating(4.5, 0);
    }

    /** An indicator shown at another density slides its bar by its own tab widths. */
    @Test
    public void indicatorMeasuresItsOwnTabs() {
        // This indicator is built at the default density, before the qualifiers change.
        place(new PagerIndicatorView(activity), 0, 480, 48);
        RuntimeEnvironment.setQualifiers("xhdpi");
        // Only an activity built after setQualifiers("xhdpi") gets the new density, so the second
        // indicator is given doubled bounds of 960x96.
        Activity dense = Robolectric.buildActivity(Activity.class).setup().get();
        PagerIndicatorView indicator = place(new PagerIndicatorView(dense), 0, 960, 96);
        indicator.updateOffset(1, 0);
        // Row 95 is the bottom row of the 96 px height. After updateOffset(1, 0) the bar painted
        // there must start at the second tab's own left edge.
        assertEquals(indicator.getChildAt(1).getLeft(), paintedLeft(indicator, 95));
    }
}
