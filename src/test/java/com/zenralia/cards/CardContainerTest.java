/*
 * Exercises the swipe card stack through real touch events under Robolectric. setUp builds a
 * 480x800 container with three photo cards. Each card's swipe listener records the like flag and
 * pops the top card from the adapter, and a like-view listener records every "isUp:direction"
 * report. drag sends a down, two moves and an up, then runs the main looper for a second so any
 * card animation finishes. topText reads the last child, the card drawn on top. The tests cover
 * likes, passes, short drags, the no-login callback and a swipe started from code toward the
 * buttons.
 */
package com.zenralia.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenralia.R;
import com.zenralia.entity.Photo;
import com.zenralia.fra.FraFresh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardContainerTest {
    /**
     * Like flags in the order cards were swiped; true for a like, false for a pass.
     */
    private final List<Boolean> swipes = new ArrayList<>();
    /**
     * Each like-view change as "isUp:direction". After a right drag the tests find "true:0" and
     * after a left drag "true:1", so here direction 0 goes with right and 1 with left.
     */
    private final List<String> pointed = new ArrayList<>();
    private CardAdapter adapter;
    private CardContainer container;

    /** Three photo cards whose listener removes the swiped card, as FraFresh does. */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        container = new CardContainer(activity);
        root.addView(container, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        adapter = new CardAdapter(activity);
        List<CardItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Photo photo = new Photo();
            photo.setContent("photo" + i);
            CardItem item = new CardItem();
            item.setPhoto(photo);
            item.setSwipeListener(like -> {
                swipes.add(like);
                adapter.removeTopCard();
            });
            items.add(item);
        }
        container.setAdapter(adapter);
        adapter.addCards(items);
        container.setLikeViewChangeListener((isUp, direction) -> pointed.add(isUp + ":" + direction));
        // Runs everything posted to the main looper so the cards are in place before a test reads
        // the container's children.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(float dx) {
        long t = SystemClock.uptimeMillis();
        // Starts mid-card at (240, 300). Only x moves, so dx alone sets both the distance and the
        // side.
        float x = 240, y = 300;
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        // The up comes 2000 ms after the down, a slow gesture; the one-second idle then lets the
        // fly-out or snap-back animation end before anything is asserted.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String topText() {
        // The last child is drawn on top, so it is the current card.
        return ((TextView) container.getChildAt(container.getChildCount() - 1)
                .findViewById(R.id.item_card_text)).getText().toString();
    }

    @Test
    public void swipeRightLikesLeftPassesAndTheNextCardShows() {
        assertEquals("photo0", topText());
        // A 200-pixel right drag is a like: the listener records true and removes photo0, which
        // exposes photo1.
        drag(200);
        assertEquals(List.of(true), swipes);
        assertTrue(pointed.contains("true:0"));
        assertEquals("photo1", topText());
        drag(-200);
        assertEquals(List.of(true, false), swipes);
        assertTrue(pointed.contains("true:1"));
        assertEquals("photo2", topText());
        // Three cards minus two removals leaves one.
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void shortDragOrLoggedOutUserKeepsTheCard() {
        // A 50-pixel drag does not swipe: the card returns and no listener fires.
        drag(50);
        boolean[] asked = {false};
        // With a no-login callback set, the 200-pixel drag below calls it instead of swiping, so
        // no flag is recorded and all three cards stay.
        container.setNologinCallback(() -> asked[0] = true);
        drag(200);
        assertTrue(asked[0]);
        assertEquals(List.of(), swipes);
        assertEquals(3, adapter.getCount());
        assertEquals("photo0", topText());
    }

    @Test
    public void buttonSwipeFliesIntoTheButtonAndReportsIt() {
        // Two rectangles of four ints each, given as the like buttons' bounds for the card to fly
        // toward.
        FraFresh.LikeRectCallback rects = () -> new int[][] {{400, 700, 0, 760}, {40, 700, 0, 760}};
        container.setLikeBtnRectFCallback(rects);
        // A pass started from code. The listener gets false, and the like view reports up and then
        // down, both with direction 1, exactly as asserted below.
        container.swipeCard(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(false), swipes);
        assertEquals(List.of("true:1", "false:1"), pointed);
        assertEquals("photo1", topText());
    }
}
