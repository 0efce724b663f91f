/*
 * Drives the social screens through Robolectric on backend data each test creates first. The
 * static helpers are shared with SettingsJobsTest: user signs up numbered users, photo publishes
 * and scores a photo as its owner, and as switches the current user, whom every later CloudApi
 * call acts as. idle runs three seconds of the paused main looper so backend replies land, and tap
 * clears the app's click throttle before each click. Lists are read through their adapters with
 * headers skipped, and assertions compare object ids, counts and relation codes. The order of as
 * calls therefore decides who likes, follows or deletes.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.entity.ActivityEvent;
import com.zenralia.entity.Notice;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppUtils;
import com.zenralia.util.StatusBarHelper;
import com.zenralia.util.UserActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Social jobs through the screens, on data each test makes: rankings, feed, profiles, notices, search, score. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * Shared counter that makes user names, phone numbers and cache file names unique; user and
     * file both advance it, and as a static field it carries over from one test to the next.
     */
    private static int serial;

    static void idle() {
        // Advances the paused main looper's clock by 3 s and runs every task due in that window,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Lets the next click through the app's click throttle, whose static time outlives the host's clock reset between tests. */
    public static void unthrottle() throws Exception {
        // A private static field reached by reflection; setting it to 0 makes the next click look
        // long after the last one.
        Field last = AppUtils.class.getDeclaredField("lastThrottleTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    /** A tap as a user makes it, past the app's click throttle. */
    static void tap(View v) throws Exception {
        unthrottle();
        v.performClick();
        idle();
    }

    static ZenraliaUser user(String name, int sex) throws Exception {
        ZenraliaUser u = new ZenraliaUser();
        // With serial 4, the username is Ann4 and the phone is 137 plus 4 zero-padded to eight
        // digits, 13700000004; serial is incremented only after formatting, so both use the same
        // number.
        u.setUsername(name + serial);
        u.setMobilePhoneNumber(String.format("137%08d", serial++));
        u.setPassword("secret1");
        u.setNickname(name);
        u.setSex(sex);
        // Callers such as the ranking test act right after this without calling as, so they rely
        // on the signed-up user being the current one.
        u.signUp();
        return u;
    }

    static void as(ZenraliaUser u) {
        AVUser.changeCurrentUser(u, true);
    }

    /** The current user's notices, newest first. */
    public static List<Notice> notices() {
        final List<Notice> notices = new ArrayList<>();
        // The list is filled only if the reply arrives within the three virtual seconds that idle
        // runs.
        CloudApi.getNotifies(0, new FindCallback<Notice>() {
            @Override
            public void done(List<Notice> list, AVException e) {
                notices.addAll(list);
            }
        });
        idle();
        return notices;
    }

    /** Publishes as the owner (made current), then update_score, as the post screen does. */
    public static Photo photo(ZenraliaUser owner, double lat, double lng) {
        // The owner is made current first because publishing acts as the current user;
        // bestPhotoOver relies on this to leave each owner current in turn.
        as(owner);
        Photo photo = new Photo();
        photo.setUser(owner);
        photo.setScale(1);
        try {
            photo.setPicture(file("p.png"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        photo.setContent("by " + owner.getNickname());
        photo.setLocation(new AVGeoPoint(lat, lng));
        return post(photo);
    }

    /** Publishes the photo, then update_score, as the post screen does. */
    static Photo post(final Photo photo) {
        CloudApi.publishPhoto(photo, new SaveCallback() {
            @Override
            public void done(AVException e) {
                assertNull(e);
                // updateScore runs inside the save callback because it needs the object id the
                // publish just assigned; its null callback leaves its outcome unchecked.
                CloudApi.updateScore(photo.getObjectId(), null);
            }
        });
        idle();
        return photo;
    }

    static void locate(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
        // Location and both providers are enabled before the fix is simulated; the fix is
        // timestamped with the current time.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume and makes it visible; idle
        // then lets its first backend replies land.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /**
     * The score screen on a device without network (the served map's tile threads then wait instead of
     * spinning on its task pool), frames at vsync times, once the score shows: its ripple repeats forever, which an unpaused
     * host choreographer would run without end.
     */
    static ActScore score() throws InterruptedException {
        MapsInitializer.setNetworkEnable(false);
        ShadowChoreographer.setPaused(true);
        ActScore score = open(ActScore.class, new Intent("com.zenralia.score"));
        // the map reports its camera moves from its own threads, in real time
        for (int i = 0; i < 100 && text(score, R.id.act_score_tv).isEmpty(); i++) {
            // Polls at most 100 times with 100 ms of real sleep each, about 10 s, and returns even
            // if the score text is still empty.
            Thread.sleep(100);
            idle();
        }
        return score;
    }

    /** Me's photo, liked once, outgrades Low's 5.56 km away: the score screen, opened by Me there. */
    static ActScore bestPhotoScore() throws Exception {
        bestPhotoOver(39.95);
        return score();
    }

    /** Me's photo at latitude 39.90, liked once, outgrades Low's at lowLat; Me is current, and located there. */
    static void bestPhotoOver(double lowLat) throws Exception {
        // Low publishes first and Me second; Me is made current again and located at its own photo
        // only after the like has landed.
        photo(user("Low", 1), lowLat, 116.40);
        ZenraliaUser me = user("Me", 1);
        Photo mine = photo(me, 39.90, 116.40);
        user("Fan", 0);
        CloudApi.likePhoto(mine.getObjectId(), null);
        idle();
        as(me);
        locate(39.90, 116.40);
    }

    /** The list's items without its headers. */
    static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // From the first non-header position to count minus footers: one header, sixteen items and
        // one footer make count 18, so i runs 1 through 16 and sixteen items come back.
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) items.add(a.getItem(i));
        return items;
    }

    /** The row the list would show for item i (headers skipped); its views carry the adapter's listeners. */
    static View row(ListView list, int i) {
        // The row is built fresh with no convertView on every call, so two calls give two separate
        // views, though both carry the adapter's listeners.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static ListView list(Activity a, int ptrId) {
        // The cast is unchecked; the refreshable view of the pull-to-refresh wrapper is the
        // ListView itself.
        return ((PullToRefreshBase<ListView>) a.findViewById(ptrId)).getRefreshableView();
    }

    /** A finger drag on the pull-to-refresh view: down from the top (refresh) or up at the end (load more). */
    static void pull(Activity a, int ptrId, boolean down) {
        View v = a.findViewById(ptrId);
        if (!down) { // scrolled to the end first
            ListView l = list(a, ptrId);
            // Selecting the last position and then scrolling by a full list height leaves the list
            // at its end before the drag starts.
            l.setSelection(l.getCount() - 1);
            idle();
            l.scrollListBy(l.getHeight());
            idle();
        }
        long t = SystemClock.uptimeMillis();
        // A pull down moves y from 100 through 350 to 600, and a pull up from 600 through 350 to
        // 100, over 150 ms of event time at x 100.
        float from = down ? 100 : 600, to = down ? 600 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
        idle();
    }

    static void clickRecyclerItem(Activity a, int recyclerId, int position) throws Exception {
        RecyclerView rv = a.findViewById(recyclerId);
        // The recycler is measured at 720 wide and up to 2000 high and laid out by hand; without a
        // layout pass, findViewHolderForAdapterPosition would find no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        View item = rv.findViewHolderForAdapterPosition(position).itemView;
        // Clicks item_rank_ctv if the row has it, else item_rank_sex_time_ctv, else the whole item
        // view.
        View named = item.findViewById(R.id.item_rank_ctv);
        if (named == null) named = item.findViewById(R.id.item_rank_sex_time_ctv);
        tap((named != null ? named : item));
    }

    static String photoId(Object item) {
        return ((Photo) item).getObjectId();
    }

    /** The current user's relation to user id, as the backend gives it (0-3). */
    public static int relationTo(String id) {
        // A one-slot array lets the anonymous callback hand back its result; if no reply lands
        // within idle, out[0] stays null and unboxing it throws.
        final Object[] out = new Object[1];
        CloudApi.getUser(id, new GetCallback<ZenraliaUser>() {
            @Override
            public void done(ZenraliaUser user, AVException e) {
                out[0] = user.getRelation();
            }
        });
        idle();
        return (Integer) out[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small image saved as a file, as the pickers hand it to the upload. */
    static AVFile file(String name) throws Exception {
        // The serial prefix gives every call its own cache file, while the saved AVFile keeps the
        // plain name.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), serial++ + name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            // An 8×8 ARGB bitmap compressed as PNG makes a small but valid image file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        AVFile file = AVFile.withFile(name, f);
        file.save();
        return file;
    }

    @Test
    public void popularTabRanksNearbyThenByRegionSexAndTime() throws Exception {
        ZenraliaUser ann = user("Ann", 1), bea = user("Bea", 1), cid = user("Cid", 0), dee = user("Dee", 1);
        // Ann's and Cid's photos lie within a few hundred metres of the fix, Bea's a few
        // kilometres out, and Dee's far to the south.
        Photo pa = photo(ann, 39.91, 116.40), pb = photo(bea, 39.95, 116.30), pc = photo(cid, 39.92, 116.41), pd = photo(dee, 31.23, 121.47);
        ZenraliaUser me = user("Me", 0);
        // Me, just signed up, likes Bea's photo and follows Bea, which the first row must show as
        // checked.
        CloudApi.likePhoto(pb.getObjectId(), null);
        CloudApi.follow(bea.getObjectId(), null);
        idle();
        locate(39.9087, 116.3975);
        ActMain main = open(ActMain.class, new Intent(Intent.ACTION_MAIN));
        ListView ranks = list(main, R.id.fra_popular_ptr);
        // nearby, female (the default), best first: the liked photo leads, with like and follow shown
        List<Object> shown = items(ranks);
        // Nearby and female leaves Bea's and Ann's photos: Cid is male and Dee's photo is out of
        // range, and the liked one leads.
        assertEquals(2, shown.size());
        assertEquals(pb.getObjectId(), photoId(shown.get(0)));
        assertEquals(pa.getObjectId(), photoId(shown.get(1)));
        View first = row(ranks, 0);
        assertTrue(((Checkable) first.findViewById(R.id.item_photo_praise)).isChecked());
        assertTrue(((Checkable) first.findViewById(R.id.item_photo_follow)).isChecked());
        assertFalse(((Checkable) row(ranks, 1).findViewById(R.id.item_photo_follow)).isChecked());

        // region: China takes in the Shanghai photo, and rows are numbered
        tap(main.findViewById(R.id.view_filter_rank_location));
        clickRecyclerItem(main, R.id.view_filter_rank_child_rv0, 1);
        shown = items(ranks);
        assertEquals(3, shown.size());
        assertEquals(pb.getObjectId(), photoId(shown.get(0)));
        // Dee's photo joins, but its place against Ann's isn't fixed, so either of the two slots
        // after Bea's passes.
        assertTrue(photoId(shown.get(1)).equals(pd.getObjectId()) || photoId(shown.get(2)).equals(pd.getObjectId()));
        assertEquals("No.1", ((TextView) row(ranks, 0).findViewById(R.id.item_photo_no)).getText().toString());
        assertEquals("中国大陆", ((TextView) main.findViewById(R.id.view_filter_rank_location)).getText().toString());

        // sex: male leaves Cid's photo
        tap(main.findViewById(R.id.view_filter_rank_sex));
        clickRecyclerItem(main, R.id.view_filter_rank_child2_rv, 0);
        shown = items(ranks);
        assertEquals(1, shown.size());
        assertEquals(pc.getObjectId(), photoId(shown.get(0)));

        // time: this week still holds it (all were posted now)
        tap(main.findViewById(R.id.view_filter_rank_time));
        clickRecyclerItem(main, R.id.view_filter_rank_child2_rv, 1);
        assertEquals(1, items(ranks).size());
        // Choosing this week stores 1 as the rank time in preferences.
        assertEquals(1, com.zenralia.util.AppPreferences.getRankTime());

        // like and follow from the row reach the backend
        View cidRow = row(ranks, 0);
        tap(cidRow.findViewById(R.id.item_photo_follow));
        tap(cidRow.findViewById(R.id.item_photo_praise));
        // Relation 1 after Me follows Cid, who doesn't follow back.
        assertEquals(1, relationTo(cid.getObjectId()));
        // The refresh rebuilds the rows from the backend, so the checked states below come from
        // the stored like and follow, not from the tapped views.
        pull(main, R.id.fra_popular_ptr, true);
        View again = row(ranks, 0);
        assertTrue(((Checkable) again.findViewById(R.id.item_photo_praise)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.item_photo_follow)).isChecked());
    }

    @Test
    public void popularLoadsMoreAndAPhotoPageRankSetsTheFilter() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        List<Photo> posted = new ArrayList<>();
        // Seventeen photos by Ann, 0.001° of latitude apart around 31.2, 121.47, while Me is
        // located in Beijing.
        for (int i = 0; i < 17; i++) posted.add(photo(ann, 31.2 + i * 0.001, 121.47));
        user("Me", 0);
        locate(39.9087, 116.3975);
        ActController c = new ActController();
        ActMain main = c.start();
        ListView ranks = list(main, R.id.fra_popular_ptr);
        assertEquals(0, items(ranks).size()); // nothing near Beijing

        // the photo page's rank line opens the main screen on that rank
        com.zenralia.common.AppConfig.photoListCache.put("k", new ArrayList<>(posted.subList(0, 1)));
        ActPhotoPager pager = open(ActPhotoPager.class, new Intent("com.zenralia.photo_pager")
                .putExtra("currentKey", "k").putExtra("currentPosition", 0).putExtra("canSlide", false));
        ListView page = pager.findViewById(R.id.act_photo_lv);
        View rank = page.getAdapter().getView(0, null, page).findViewById(R.id.header_photo_rank_tv);
        String line = ((TextView) rank).getText().toString(); // "<region> ... 第N名"
        // The first photo posted is 17th of 17 in its region.
        assertTrue(line, line.contains("第17名"));
        tap(rank);
        Intent toMain = shadowOf(pager).getNextStartedActivity();
        // The pager's intent goes to the running main screen through its controller, then a pause
        // and a resume, as when an activity is brought back to the front.
        c.controller.newIntent(toMain).pause().resume();
        idle();
        String region = ((TextView) main.findViewById(R.id.view_filter_rank_location)).getText().toString();
        // The main screen's region label must be the rank line's prefix, followed by a space.
        assertTrue(region, line.startsWith(region + " "));
        // The first page shows 16 of the region's 17 photos; loading more brings the 17th.
        assertEquals(16, items(ranks).size());
        pull(main, R.id.fra_popular_ptr, false);
        assertEquals(17, items(ranks).size());
    }

    @Test
    public void popularLoadMoreGoesPastAPhotoGoneSinceTheRanking() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        // Eighteen photos: the first page shows 16, then ranking entry 16, the 17th, is deleted,
        // and two load-more pulls must end with 17 items, the 16 plus the 18th.
        for (int i = 0; i < 18; i++) photo(ann, 31.2 + i * 0.001, 121.47);
        ZenraliaUser me = user("Me", 0);
        locate(31.2, 121.47);
        ActMain main = open(ActMain.class, new Intent(Intent.ACTION_MAIN));
        ListView ranks = list(main, R.id.fra_popular_ptr);
        assertEquals(16, items(ranks).size());
        deleteRanked(ann, 16, 17, me); // the 17th of the ranking is deleted before the next page is fetched
        pull(main, R.id.fra_popular_ptr, false);
        pull(main, R.id.fra_popular_ptr, false);
        assertEquals(17, items(ranks).size());
    }

    /** A later page whose photos are all gone is passed over, and the page after it still loads. */
    @Test
    public void popularLoadMoreGoesPastAWholePageGone() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        // Thirty-four photos: after the first 16, entries 16 to 31, a whole next page of 16, are
        // deleted, so two load-more pulls must reach 16 + 2 = 18.
        for (int i = 0; i < 34; i++) photo(ann, 31.2 + i * 0.001, 121.47);
        ZenraliaUser me = user("Me", 0);
        locate(31.2, 121.47);
        ActMain main = open(ActMain.class, new Intent(Intent.ACTION_MAIN));
        deleteRanked(ann, 16, 32, me);
        pull(main, R.id.fra_popular_ptr, false);
        pull(main, R.id.fra_popular_ptr, false);
        assertEquals(18, items(list(main, R.id.fra_popular_ptr)).size());
    }

    /** The owner deletes the ranking's entries from..to-1, then the viewer is current again. */
    private static void deleteRanked(ZenraliaUser owner, int from, int to, ZenraliaUser viewer) {
        final List<Object> ranked = new ArrayList<>();
        // The ranking is fetched while the viewer is still current; the owner becomes current only
        // for the deletes, and the viewer is restored so later screen calls act as the viewer.
        CloudApi.getRankList(0, new com.avos.avoscloud.FunctionCallback<List<Object>>() {
            @Override
            public void done(List<Object> list, AVException e) {
                ranked.addAll(list);
            }
        });
        idle();
        as(owner);
        for (int i = from; i < to; i++) {
            Photo gone = new Photo();
            // Each ranking entry is a map whose photo_id names the photo, so from and to count in
            // ranking order, not posting order.
            gone.setObjectId((String) ((java.util.Map<?, ?>) ranked.get(i)).get("photo_id"));
            gone.setUser(owner);
            CloudApi.deletePhoto(gone, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    assertNull(e);
                }
            });
            idle();
        }
        as(viewer);
    }

    static class ActController {
        /**
         * Kept so that a test can later feed the same main screen new intents and pause-resume
         * cycles.
         */
        ActivityController<ActMain> controller;

        ActMain start() {
            controller = Robolectric.buildActivity(ActMain.class, new Intent(Intent.ACTION_MAIN)).setup();
            idle();
            return controller.get();
        }
    }

    @Test
    public void feedShowsFolloweesNewestFirstPagesAndRecommends() throws Exception {
        ZenraliaUser pat = user("Pat", 1);
        Photo p = photo(pat, 30.57, 104.07);
        for (int i = 0; i < 20; i++) {
            // Twenty comments on Pat's photo, c0 to c19, with empty callbacks; the idle after the
            // loop lets all saves land.
            CloudApi.addComment(CloudApi.buildComment(p.getObjectId(), null, "c" + i), pat.getObjectId(), new SaveCallback() {
                @Override
                public void done(AVException e) {
                }
            });
        }
        idle();
        ZenraliaUser rex = user("Rex", 0);
        photo(rex, 30.58, 104.07);
        ZenraliaUser me = user("Me", 0);
        CloudApi.follow(pat.getObjectId(), null);
        idle();
        locate(30.57, 104.07);
        ActMain main = open(ActMain.class, new Intent(Intent.ACTION_MAIN));
        // Tab 2 is the feed; its list is read only after idle lets it load.
        main.setCurrentTab(2);
        idle();
        ListView feed = list(main, R.id.fra_feed_ptr);
        List<Object> shown = items(feed);
        assertEquals(21, shown.size()); // a page of 20 and the recommended-users card
        // The newest comment, c19, heads the page, and the type-3 event at index 1 is the
        // recommended-users card.
        assertEquals("c19", ((ActivityEvent) shown.get(0)).getContent());
        assertEquals(3, ((ActivityEvent) shown.get(1)).getType());
        pull(main, R.id.fra_feed_ptr, false);
        shown = items(feed);
        assertEquals(22, shown.size());
        // Loading more adds the 22nd item, a type-0 event carrying Pat's photo.
        ActivityEvent photoFeed = (ActivityEvent) shown.get(21);
        assertEquals(0, photoFeed.getType());
        assertEquals(p.getObjectId(), photoFeed.getPhoto().getObjectId());

        // like it from the row, then a tap opens it in the pager
        View photoRow = row(feed, 21);
        tap(photoRow.findViewById(R.id.item_photo_praise));
        // The like count is read from the same photo object the row was built from.
        assertEquals(1, photoFeed.getPhoto().getCountLikes());
        tap(photoRow.findViewById(R.id.item_photo_comment));
        Intent toPager = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zenralia.photo_pager", toPager.getAction());

        // the card follows Rex
        View card = row(feed, 1);
        RecyclerView users = card.findViewById(R.id.item_feed_recommend_user);
        // Laid out by hand, as in clickRecyclerItem, so the card's children exist before they are
        // scanned.
        users.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        users.layout(0, 0, 720, users.getMeasuredHeight());
        View rexCard = null;
        // The children are searched by name because their order isn't fixed; if Rex isn't shown,
        // rexCard stays null and the tap throws.
        for (int i = 0; i < users.getChildCount(); i++) {
            TextView name = users.getChildAt(i).findViewById(R.id.item_feed_recommend_user_name);
            if ("Rex".contentEquals(name.getText())) rexCard = users.getChildAt(i);
        }
        tap(rexCard.findViewById(R.id.item_feed_recommend_user_follow));
        assertEquals(1, relationTo(rex.getObjectId()));
    }

    @Test
    public void feedStartsOverAfterLoggingBackInAndTabsLoadAfterAReplyWhileDetached() throws Exception {
        ZenraliaUser pat = user("Pat", 1);
        Photo p = photo(pat, 30.57, 104.07);
        ZenraliaUser me = user("Me", 0);
        CloudApi.follow(pat.getObjectId(), null);
        idle();
        locate(30.57, 104.07);
        ActController c = new ActController();
        ActMain main = c.start();
        main.setCurrentTab(2);
        idle();
        ListView feed = list(main, R.id.fra_feed_ptr);
        assertEquals(p.getObjectId(), ((ActivityEvent) items(feed).get(0)).getPhoto().getObjectId());
        // out and back in: the first page again, not what follows the old cursor
        AVUser.logOut();
        // Each pause and resume lets the main screen see the change of login, once while logged
        // out and once after Me is current again.
        c.controller.pause().resume();
        idle();
        as(me);
        c.controller.pause().resume();
        idle();
        assertEquals(p.getObjectId(), ((ActivityEvent) items(feed).get(0)).getPhoto().getObjectId());

        // a reply that lands while a tab is detached leaves no request pending: attached again, the tab loads
        AVUser.logOut();
        c.controller.pause().resume();
        // The re-login resume sends the feed's request, whose reply lands while the tab is
        // detached; once attached again, fra_feed_no_loading must be gone.
        View feedTab = replyWhileDetached(main, com.zenralia.fra.FraFeed.class, () -> {
            as(me);
            c.controller.pause().resume();
        });
        assertEquals(View.GONE, feedTab.findViewById(R.id.fra_feed_no_loading).getVisibility());
        // For the popular tab, the request is a refresh started by hand; after reattaching, it
        // must list Pat's one photo.
        replyWhileDetached(main, com.zenralia.fra.FraPopular.class,
                () -> ((PullToRefreshBase<?>) main.findViewById(R.id.fra_popular_ptr)).setRefreshing(true));
        assertEquals(1, items(list(main, R.id.fra_popular_ptr)).size());
    }

    /** The tab's request goes out and its reply lands while the tab is detached, as a pager detaches a far page; then it is attached again. */
    static View replyWhileDetached(ActMain main, Class<?> type, Runnable request) {
        android.support.v4.app.Fragment tab = null;
        // Keeps the last fragment of the given type; if there is none, tab stays null and the
        // detach throws.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) tab = f;
        }
        request.run();
        // commitNow detaches synchronously, so the reply delivered by the following idle arrives
        // while the tab has no view.
        main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        idle();
        main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        idle();
        return tab.getView();
    }

    @Test
    public void profileShowsHeaderFollowsBothWaysAndListsFollowersFolloweesAndLikes() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        ann.setMind("hi there");
        ann.save();
        // Ann has a signature and two photos; Me has an avatar and one photo, likes Ann's first
        // photo, and is then followed by Ann.
        Photo pa = photo(ann, 39.91, 116.40);
        photo(ann, 39.91, 116.40);
        ZenraliaUser me = user("Me", 0);
        me.setAvatar(file("a.png"));
        me.save();
        photo(me, 39.9, 116.4);
        CloudApi.likePhoto(pa.getObjectId(), null);
        idle();
        as(ann);
        CloudApi.follow(me.getObjectId(), null);
        idle();
        as(me);
        locate(39.9, 116.4);
        open(ActMain.class, new Intent(Intent.ACTION_MAIN)); // the start checks that I have photos (chat needs one)
        ZenraliaUser bare = new ZenraliaUser();
        // Only the object id is set, so the profile has to load Ann's name, signature and counts
        // itself.
        bare.setObjectId(ann.getObjectId());
        ActUserProfile profile = open(ActUserProfile.class, intentFor(bare));
        assertEquals("Ann", text(profile, R.id.view_title_ll_tv));
        assertEquals("hi there", text(profile, R.id.header_userinfo_signature));
        assertTrue(text(profile, R.id.header_userinfo_photonum).contains("2"));
        assertTrue(text(profile, R.id.header_userinfo_likenum).contains("1"));
        ListView grid = list(profile, R.id.act_userinfo_ptr);
        assertEquals(1, items(grid).size()); // one row of photos
        // Ann follows me: relation 2; following her makes it mutual (3), unfollowing goes back to 2
        TextView follow = profile.findViewById(R.id.header_userinfo_follow_btn);
        assertEquals(profile.getString(R.string.follow), follow.getText().toString());
        // Me follows Ann back, so the button shows followed_each and the relation is 3.
        tap(follow);
        assertEquals(profile.getString(R.string.followed_each), follow.getText().toString());
        assertEquals(3, relationTo(ann.getObjectId()));

        // the follower count opens Ann's followers (me), the followee count her followees (me)
        tap(profile.findViewById(R.id.header_userinfo_follower));
        // The follower count opens Ann's followers, listing Me while Me still follows her; the tap
        // after that unfollows her, back to relation 2.
        ActFollower followers = open(ActFollower.class, shadowOf(profile).getNextStartedActivity());
        assertEquals(1, items(list(followers, R.id.act_follow_ptr)).size());
        tap(follow);
        assertEquals(2, relationTo(ann.getObjectId()));
        tap(profile.findViewById(R.id.header_userinfo_followee));
        ActFollowee followees = open(ActFollowee.class, shadowOf(profile).getNextStartedActivity());
        ListView fl = list(followees, R.id.act_follow_ptr);
        assertEquals(1, items(fl).size());
        // Ann's followees list the user she follows, Me.
        assertEquals("Me", ((TextView) row(fl, 0).findViewById(R.id.item_follow_name)).getText().toString());

        // someone else's profile offers chat
        tap(profile.findViewById(R.id.header_userinfo_chat_btn));
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals("com.zenralia.chatting", chat.getAction());
        // The chat tap stores Ann as ChatSession's static chatUser before starting the chatting
        // screen.
        assertEquals(ann.getObjectId(), com.zenralia.chat2.ChatSession.chatUser.getObjectId());

        // drawer "liked" lists the photo I liked
        ActLiked liked = open(ActLiked.class, new Intent("com.zenralia.liked"));
        // The liked screen lists the one photo Me liked.
        assertEquals(1, items(list(liked, R.id.act_liked_ptr)).size());
    }

    static Intent intentFor(ZenraliaUser u) {
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        UserActions.openUserInfo(host, u);
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void ownProfileEditsAndSearchOpensAProfile() throws Exception {
        String name = "Moon" + serial;
        ZenraliaUser moon = user(name, 1);
        ZenraliaUser me = user("Me", 0);
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.DAY_OF_MONTH, 1);
        birth.add(Calendar.YEAR, -20);
        // The birth date is one day later than twenty years back, so the twentieth birthday is
        // tomorrow and the age must still show 19.
        me.setBirth(birth.getTime()); // 20 tomorrow
        me.save();
        ActSearchUser search = open(ActSearchUser.class, new Intent("com.zenralia.search_user"));
        ((EditText) search.findViewById(R.id.act_search_et)).setText(name.substring(1));
        idle();
        ListView results = search.findViewById(R.id.act_search_lv);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        ActUserProfile profile = open(ActUserProfile.class, shadowOf(search).getNextStartedActivity());
        assertEquals(name, text(profile, R.id.view_title_ll_tv));
        // Someone else's profile hides the edit control.
        assertEquals(View.GONE, profile.findViewById(R.id.header_userinfo_edit).getVisibility());

        ActUserProfile own = open(ActUserProfile.class, intentFor(me));
        // On one's own profile, the bottom bar is hidden, the photo count is shown, the follow
        // button isn't, and the edit control leads to com.zenralia.edit_profile.
        assertEquals(View.GONE, own.findViewById(R.id.header_userinfo_bottom_ll).getVisibility());
        assertEquals("19岁", text(own, R.id.header_userinfo_age));
        assertTrue(own.findViewById(R.id.header_userinfo_photonum).isShown() && !own.findViewById(R.id.header_userinfo_follow_btn).isShown());
        tap(own.findViewById(R.id.header_userinfo_edit));
        assertEquals("com.zenralia.edit_profile", shadowOf(own).getNextStartedActivity().getAction());
    }

    @Test
    public void recommendedUsersCanBeFollowed() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        photo(ann, 39.91, 116.40);
        user("Me", 0);
        ActRecommendUser rec = open(ActRecommendUser.class, new Intent("com.zenralia.recommend"));
        ListView users = list(rec, R.id.act_follow_ptr);
        int at = -1;
        // Finds the row whose name is Ann; if Ann isn't listed, at stays -1.
        for (int i = 0; i < items(users).size(); i++) {
            if ("Ann".contentEquals(((TextView) row(users, i).findViewById(R.id.item_recommend_name)).getText())) at = i;
        }
        tap(row(users, at).findViewById(R.id.item_recommend_follow));
        assertEquals(1, relationTo(ann.getObjectId()));
    }

    @Test
    public void pullingRecommendedUsersEndsTheRefresh() throws Exception {
        user("Me", 0);
        ActRecommendUser rec = open(ActRecommendUser.class, new Intent("com.zenralia.recommend"));
        pull(rec, R.id.act_follow_ptr, true);
        // After a pull down, the refresh must have ended within idle.
        assertFalse(((PullToRefreshBase<?>) rec.findViewById(R.id.act_follow_ptr)).isRefreshing());
    }

    @Test
    public void scrolledProfileTintsTheStatusBarPurple() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        // Nine photos fill the profile grid so that it can scroll by 100 px.
        for (int i = 0; i < 9; i++) photo(ann, 39.91, 116.40);
        ActUserProfile profile = open(ActUserProfile.class, intentFor(ann));
        list(profile, R.id.act_userinfo_ptr).scrollListBy(100);
        idle();
        // The bar's colour is read from the private tintView of the screen's StatusBarHelper,
        // reached by reflection.
        Field tint = StatusBarHelper.class.getDeclaredField("tintView");
        tint.setAccessible(true);
        ColorDrawable bar = (ColorDrawable) ((View) tint.get(profile.statusBar)).getBackground();
        assertEquals(profile.getColor(R.color.purple_light), bar.getColor());
    }

    @Test
    public void noticesListNewestFirstAndOpenTheUserOrPhoto() throws Exception {
        ZenraliaUser ann = user("Ann", 1);
        Photo pa = photo(ann, 39.91, 116.40);
        ZenraliaUser bob = user("Bob", 0);
        // Bob likes Ann's photo and then follows Ann, so as Ann the follow notice comes first.
        CloudApi.likePhoto(pa.getObjectId(), null);
        idle();
        CloudApi.follow(ann.getObjectId(), null);
        idle();
        as(ann);
        ActNotice notices = open(ActNotice.class, new Intent("com.zenralia.notice"));
        ListView list = list(notices, R.id.fra_notify_ptr);
        List<Object> shown = items(list);
        assertEquals(3, shown.size()); // follow, like, initial score
        assertEquals(Notice.TYPE_FOLLOW, ((Notice) shown.get(0)).getType());
        // Row 0, Bob's follow, opens Bob's profile with his id as userId, and its button follows
        // back, making the relation 3.
        tap(row(list, 0).findViewById(R.id.item_notify_rl));
        Intent toUser = shadowOf(notices).getNextStartedActivity();
        assertEquals("com.zenralia.user_info", toUser.getAction());
        assertEquals(bob.getObjectId(), toUser.getStringExtra("userId"));
        View followBack = row(list, 0).findViewById(R.id.item_notify_btn);
        assertEquals(View.VISIBLE, followBack.getVisibility());
        tap(followBack);
        assertEquals(3, relationTo(bob.getObjectId())); // mutual
        // Row 1, the like, opens the photo pager.
        tap(row(list, 1).findViewById(R.id.item_notify_rl));
        assertEquals("com.zenralia.photo_pager", shadowOf(notices).getNextStartedActivity().getAction());
    }

    @Test
    public void scoreShowsTheRadiusTheBestPhotoOutgrades() throws Exception {
        ActScore score = bestPhotoScore();
        String text = text(score, R.id.act_score_tv);
        assertTrue(text, text.contains("公里内最美的人"));
        assertEquals(View.VISIBLE, score.findViewById(R.id.act_score_share_btn).getVisibility());
        View panel = score.findViewById(R.id.act_score_photo_list_rl); // under the title to the bottom, as its slide expects
        // The panel must start exactly at the title's bottom and end at its parent's bottom.
        assertEquals(score.findViewById(R.id.act_title).getBottom(), panel.getTop());
        assertEquals(((View) panel.getParent()).getHeight(), panel.getBottom());
    }

    /** Low's photo 111 km off puts the circle between two zoom levels: the map settles, shows the result and stays put. */
    @Test
    public void scoreSettlesOnceForARadiusBetweenZoomLevels() throws Exception {
        bestPhotoOver(40.90);
        MapsInitializer.setNetworkEnable(false);
        ShadowChoreographer.setPaused(true);
        ActScore score = Robolectric.buildActivity(ActScore.class, new Intent("com.zenralia.score")).setup().get();
        // one message at a time, as score() but bounded: a camera that never settles fails here instead of hanging
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Up to 20000 steps: each one runs one queued main-looper task, or, when the queue is
        // empty, advances the clock by 16 ms, one frame, so timed posts come due. Each step also
        // sleeps 1 ms of real time for the map's own threads.
        for (int i = 0; i < 20000 && text(score, R.id.act_score_tv).isEmpty(); i++) {
            Thread.sleep(1);
            if (main.isIdle()) ShadowSystemClock.advanceBy(Duration.ofMillis(16)); else main.runOneTask();
        }
        assertTrue(text(score, R.id.act_score_tv).contains("111"));
        AMap map = ((MapView) score.findViewById(R.id.act_score_map)).getMap();
        LatLng shown = map.getCameraPosition().target;
        // After half a second of real time and another idle, the camera target must be unchanged,
        // so the map settled once rather than moving on.
        Thread.sleep(500);
        idle();
        assertEquals(shown, map.getCameraPosition().target);
    }
}
