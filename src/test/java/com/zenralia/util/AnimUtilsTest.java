/*
 * Starts AnimUtils fade-out, panel-hide and fade-in animations on three views inside a real
 * activity layout. It then moves the main looper's clock past every duration and checks how each
 * view ends. The photo gets a 512 ms fade-out and, at once, a 256 ms fade-in, so the later show
 * has to win over the earlier hide.
 */
package com.zenralia.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnimUtilsTest {

    /** Callers test visibility afterwards: a hide ends GONE (alpha restored), unless a show took over. */
    @Test
    public void hidesEndGoneUnlessShownAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View guide = new View(activity), panel = new View(activity), photo = new View(activity);
        root.addView(guide);
        root.addView(panel);
        root.addView(photo);
        activity.setContentView(root);

        AnimUtils.fadeOut(guide, 256);
        AnimUtils.hidePanel(panel, 256);
        AnimUtils.fadeOut(photo, 512);
        AnimUtils.fadeIn(photo, 256);
        // 1000 ms covers the longest animation (512 ms), so every end action has run before the
        // asserts.
        idle(1000);

        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(1f, guide.getAlpha(), 0);
        assertEquals(View.GONE, panel.getVisibility());
        // A hidden panel is expected to have its scaleY put back to 1, just as the faded guide
        // gets its alpha back.
        assertEquals(1f, panel.getScaleY(), 0);
        // The fade-in finishes at 256 ms, while the fade-out would only end at 512 ms, yet the
        // photo must stay VISIBLE. So the pending hide must not apply after the show has taken
        // over.
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(1f, photo.getAlpha(), 0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
