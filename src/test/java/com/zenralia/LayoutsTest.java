/*
 * Inflates every layout resource listed in the R class under the app theme and keeps each root by
 * its resource name. All failures are collected and reported together. A table of layout, id and
 * class triples is then checked against the inflated trees. Each layout is first inflated
 * detached, with a FrameLayout only supplying layout params. Merge layouts need a real parent, so
 * they are retried attached to a LinearLayout, and in that case the parent is stored as the root.
 * Class.forName resolves the expected types, so a class name that no longer exists fails with
 * ClassNotFoundException, not with an assertion message.
 */
package com.zenralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout the app ships inflates, and the views the code casts to library or own types have those types. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /** layout, id ("" = the root), the class the code casts the view to. */
    private static final String[][] TYPED = {
        {"act_main", "", "android.support.v4.widget.DrawerLayout"},
        {"act_main", "act_main_vp", "android.support.v4.view.ViewPager"},
        {"act_main", "act_main_indicator", "com.zenralia.view.PagerIndicatorView"},
        {"act_main", "indicator_drawer_iv", "com.facebook.drawee.view.SimpleDraweeView"},
        {"act_follow", "act_follow_ptr", "com.handmark.pulltorefresh.library.PullToRefreshListView"},
        {"act_follow", "act_title", "android.widget.RelativeLayout"},
        {"act_chatting", "act_chatting_ib", "com.zenralia.view.InputLayoutView"},
        {"act_chatting", "act_chatting_rv", "android.support.v7.widget.RecyclerView"},
        {"act_register3", "act_register3_top", "com.zenralia.view.CircleImageView"},
        {"act_score", "act_score_retry_rl", "com.zenralia.view.RippleLayout"},
        {"act_photo_crop", "act_photo_crop_image", "com.zenralia.view.TranslateImageView"},
        {"act_photo_zoom", "act_photo_zoom_iv", "com.zenralia.view.photoview.PhotoView"},
        {"act_profile", "act_title", "android.widget.RelativeLayout"},
        {"header_profile", "", "android.widget.RelativeLayout"},
        {"header_photo", "", "android.widget.RelativeLayout"},
        {"header_photo", "header_photo_grade_rb", "com.zenralia.view.MJRatingBar"},
        {"header_photo", "header_photo_praise9", "com.facebook.drawee.view.SimpleDraweeView"},
        {"fra_photo", "act_photo_lv", "com.zenralia.view.MJListView"},
        {"fra_fresh", "fra_fresh_cardontainer", "com.zenralia.cards.CardContainer"},
        {"fra_popular", "fra_popular_filter", "com.zenralia.view.RankFilterView"},
        {"fra_popular", "fra_popular_filter_child_location", "com.zenralia.view.RankFilterChildView"},
        {"fra_popular", "fra_popular_filter_child_sex_time", "com.zenralia.view.RankFilterChildViewSexTime"},
        {"item_photo_popular", "item_photo_follow", "com.zenralia.view.MJCheckedTextView"},
        {"item_photo_feed", "item_photo_score", "com.zenralia.view.MJTextView"},
        {"item_feed_praise", "item_feed_praise_photo11", "com.facebook.drawee.view.SimpleDraweeView"},
        {"item_userinfo", "item_userinfo_3", "com.facebook.drawee.view.SimpleDraweeView"},
        {"dialog_preview", "", "android.widget.ImageView"},
    };

    @Test
    public void everyLayoutInflatesWithTheTypesTheCodeCasts() throws Exception {
        // Inflating under AppTheme lets theme attributes referenced by the layouts resolve as they
        // do in the app's own screens.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        Map<String, View> roots = new HashMap<>();
        List<String> failed = new ArrayList<>();
        // getFields() returns public fields only, which all generated R ids are. Each one is a
        // static int, hence the null instance below.
        for (Field f : R.layout.class.getFields()) {
            int id = f.getInt(null);
            try {
                // This call is made only for its exception: an id with no resource name is
                // skipped.
                context.getResources().getResourceName(id);
            } catch (Resources.NotFoundException e) {
                continue; // a layout R.java names that the app does not ship (libraries' own)
            }
            try {
                // The throwaway FrameLayout gives the root its layout params without adopting it.
                // The stored view is therefore the layout's own root, which TYPED rows with an
                // empty id compare against.
                roots.put(f.getName(), inflater.inflate(id, new FrameLayout(context), false));
            } catch (Exception e) {
                try { // <merge> layouts inflate into the custom view that owns them
                    LinearLayout parent = new LinearLayout(context);
                    // With attachToRoot true, a merge layout's children go straight into the
                    // LinearLayout, so the parent is stored and findViewById still reaches those
                    // children.
                    inflater.inflate(id, parent, true);
                    roots.put(f.getName(), parent);
                } catch (Exception e2) {
                    // The detached attempt's exception e is recorded, not e2, so the message shows
                    // why normal inflation failed.
                    failed.add(f.getName() + ": " + e);
                }
            }
        }
        // Comparing against an empty list prints every failing layout at once instead of stopping
        // at the first one.
        assertEquals("layouts that do not inflate", new ArrayList<String>(), failed);
        // This is a floor on the app's own layout count. It catches a run where nearly every
        // layout was skipped as unknown and the checks below would prove little.
        assertTrue(roots.size() > 80);
        for (String[] t : TYPED) {
            View root = roots.get(t[0]);
            // An empty id means the root itself. Otherwise the R.id field is found by name, so an
            // unknown id throws NoSuchFieldException. A layout missing from roots gives a
            // NullPointerException here.
            View v = t[1].isEmpty() ? root : root.findViewById(R.id.class.getField(t[1]).getInt(null));
            // isInstance(null) is false, so an id absent from that layout fails with a message
            // such as act_main/act_main_vp is null.
            assertTrue(t[0] + "/" + t[1] + " is " + v, Class.forName(t[2]).isInstance(v));
        }
    }
}
