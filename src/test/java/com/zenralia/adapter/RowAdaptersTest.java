/*
 * Tests adapters that lay items out in rows, each built on a real Robolectric activity so views
 * can inflate. The photo grids must pack appended photos into the last row or start new rows. Each
 * follow button in the feed's recommend cards must act on the user of its own card.
 */
package com.zenralia.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenralia.R;
import com.zenralia.entity.ActivityEvent;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Adapters that lay their items out in rows: photo grids and the feed's recommend cards. */
@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {

    /**
     * Builds n default Photo objects, since only their number matters to row counting.
     */
    private static List<Photo> photos(int n) {
        List<Photo> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add(new Photo());
        }
        return list;
    }

    /** Appended photos start the first row when there is none, and fill the last row when they fit. */
    @Test
    public void appendedPhotosStartOrFillRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoGridAdapter2 five = new PhotoGridAdapter2(activity);
        five.addPhotos(photos(3));
        // The earlier three and this one fit into a single row, so the adapter reports 1 row while
        // holding four photos.
        five.addPhotos(photos(1));
        assertEquals(1, five.getCount());
        assertEquals(4, five.getPhotoCount());
        UserInfoPhotoAdapter three = new UserInfoPhotoAdapter(activity);
        // Starting from an empty list makes the four appended photos begin the first row. Four
        // don't fit in one row here, giving 2 rows.
        three.setPhotos(new ArrayList<Photo>());
        three.addPhotos(photos(4));
        assertEquals(2, three.getCount());
    }

    /** A follow tap acts on the user of the card tapped, and unfollowing leaves the user unfollowed. */
    @Test
    public void recommendCardFollowsItsOwnUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedAdapter feed = new FeedAdapter(activity);
        ZenraliaUser ann = new ZenraliaUser(), bob = new ZenraliaUser();
        for (ZenraliaUser u : new ZenraliaUser[]{ann, bob}) {
            ActivityEvent card = new ActivityEvent();
            card.setType(3);
            card.setUsers(Collections.singletonList(u));
            feed.addFeed(card);
        }
        // bob's card is row 1, bound last
        View annRow = feed.getView(0, null, null);
        feed.getView(1, null, null);
        RecyclerView users = annRow.findViewById(R.id.item_feed_recommend_user);
        // The RecyclerView creates its item views only after measure and layout. Without them,
        // getChildAt(0) would return null.
        users.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        users.layout(0, 0, 720, users.getMeasuredHeight());
        View follow = users.getChildAt(0).findViewById(R.id.item_feed_recommend_user_follow);
        follow.performClick();
        assertEquals(1, ann.getRelation());
        assertEquals(0, bob.getRelation());
        // A second tap on the same button sets ann's relation back to 0.
        follow.performClick();
        assertEquals(0, ann.getRelation());
    }
}
