/*
 * Runs the server functions behind ranking, likes, notices, the followee feed and user search
 * through CloudApi, on users and photos each test creates. call hands a FunctionCallback to one
 * request, idles the main looper, fails on any error and returns the raw result. The tests then
 * feed that result to the app's parsers, such as AreaLoader and FeedPage. The tests rely on each
 * PhotoJobsTest.signUp making that user the current one for the calls that follow.
 * SocialJobsTest.photo places a photo at the given coordinates.
 */
package com.zenralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.zenralia.act.PhotoJobsTest;
import com.zenralia.act.SocialJobsTest;
import com.zenralia.entity.FeedPage;
import com.zenralia.entity.Notice;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AreaLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Cloud-function jobs through CloudApi, as the screens call it, on data the test makes. */
@RunWith(RobolectricTestRunner.class)
public class CloudFunctionJobsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * The result and error land in a local array; the assertNull makes any server error fail the
     * test at the point of the call.
     */
    private static Object call(java.util.function.Consumer<FunctionCallback<Object>> request) {
        final Object[] out = new Object[2];
        request.accept(new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                out[0] = result;
                out[1] = e;
            }
        });
        idle();
        assertNull(out[1]);
        return out[0];
    }

    /**
     * Object ids in list order, so comparing indexOf values compares ranks.
     */
    private static List<String> ids(List<Photo> photos) {
        List<String> ids = new ArrayList<>();
        for (Photo p : photos) ids.add(p.getObjectId());
        return ids;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void publishedPhotosRankByGradeInTheirRegion() {
        // Both photos sit at coordinates that the ranking below groups under region code 110000.
        Photo plain = SocialJobsTest.photo(PhotoJobsTest.signUp("rankA", 1), 39.91, 116.40);
        Photo liked = SocialJobsTest.photo(PhotoJobsTest.signUp("rankB", 1), 39.95, 116.30);
        // A third user is signed up to do the liking, so the like comes from neither photo's
        // owner.
        PhotoJobsTest.signUp("rankC", 0);
        CloudApi.likePhoto(liked.getObjectId(), null);
        idle();

        // The rank list is a list of maps, parsed into photos; a lower index means a higher rank.
        List<Photo> ranks = AreaLoader.parsePhotoLikes((List<Map<String, Object>>) call(cb -> CloudApi.getRankList(110000, cb)));
        List<String> ids = ids(ranks);
        assertTrue(ids.indexOf(liked.getObjectId()) >= 0);
        assertTrue(ids.indexOf(liked.getObjectId()) < ids.indexOf(plain.getObjectId()));
        // isLiked reflects the like made by the current user.
        assertTrue(ranks.get(ids.indexOf(liked.getObjectId())).isLiked());
        Map<String, Object> cities = (Map<String, Object>) call(cb -> CloudApi.getCityList(cb));
        // loadAreaList fills AppConfig.rankMap from the city map. Region 110000 has parent 999999,
        // and its count covers at least the two photos.
        AreaLoader.loadAreaList(cities);
        assertEquals(999999, com.zenralia.common.AppConfig.rankMap.get(110000).getParentCode());
        assertTrue(com.zenralia.common.AppConfig.rankMap.get(110000).getCount() >= 2);
        // The liked photo holds rank_no 1.
        assertEquals(1, ((Map<String, Object>) call(cb -> CloudApi.getPhotoRankInfo(liked.getObjectId(), cb))).get("rank_no"));
    }

    @Test
    public void likeRaisesGradeAndNoticesTheOwner() {
        ZenraliaUser owner = PhotoJobsTest.signUp("owner", 1);
        Photo photo = SocialJobsTest.photo(owner, 31.23, 121.47);
        ZenraliaUser fan = PhotoJobsTest.signUp("fan", 0);

        Map<?, ?> result = (Map<?, ?>) call(cb -> CloudApi.likePhoto(photo.getObjectId(), cb));
        // The grade comes back as a BigDecimal. The cancel below returns it to 5, so a single like
        // lifts it above 5.
        double grade = ((BigDecimal) result.get("grade")).doubleValue();
        assertTrue(grade > 5);
        Map<?, ?> undone = (Map<?, ?>) call(cb -> CloudApi.cancelLike(photo.getObjectId(), cb));
        assertEquals(5, ((BigDecimal) undone.get("grade")).doubleValue(), 1e-9);

        // Becomes the owner so that notices() reads the owner's notices.
        ZenraliaUser.changeCurrentUser(owner, true);
        final List<Notice> notices = SocialJobsTest.notices();
        // Two notices: first the like carrying the grade it produced, then the initial score. The
        // cancel added none.
        assertEquals(2, notices.size());
        assertEquals(Notice.TYPE_LIKE_WITH_SCORE, notices.get(0).getType());
        assertEquals(fan.getObjectId(), notices.get(0).getUserFrom().getObjectId());
        assertEquals(grade, notices.get(0).getGrade(), 1e-9);
        assertEquals(Notice.TYPE_INITIAL_SCORE, notices.get(1).getType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void followeesPostsAndLikesFormTheFeed() {
        ZenraliaUser ann = PhotoJobsTest.signUp("ann", 1);
        Photo annPhoto = SocialJobsTest.photo(ann, 30.57, 104.07);
        Photo passed = SocialJobsTest.photo(ann, 30.57, 104.07);
        ZenraliaUser tom = PhotoJobsTest.signUp("tom", 0);
        // The second user posts two photos; their ids are kept to tick off each post in the feed.
        List<String> posted = ids(java.util.Arrays.asList(SocialJobsTest.photo(tom, 30.57, 104.07), SocialJobsTest.photo(tom, 30.57, 104.07)));
        CloudApi.likePhoto(annPhoto.getObjectId(), null);
        // A like and a dislike. Only the like shows in the feed, as one type-1 event.
        CloudApi.dislikePhoto(passed.getObjectId(), null);
        idle();
        ZenraliaUser reader = PhotoJobsTest.signUp("reader", 0);
        CloudApi.follow(tom.getObjectId(), null);
        idle();

        // 0 and 0 ask for the first page with no cursor.
        FeedPage page = FeedPage.parse((Map<String, Object>) call(cb -> CloudApi.getFolloweeFeed(reader.getObjectId(), 0, 0, cb)));
        assertEquals(3, page.getFeeds().size());
        for (com.zenralia.entity.ActivityEvent feed : page.getFeeds()) {
            assertEquals("tom", feed.getUser().getNickname());
            // Type 1 is a like event listing the liked photos, and type 0 is a post with a single
            // photo: two posts plus one like make the 3 events.
            if (feed.getType() == 1) {
                assertEquals(java.util.Collections.singletonList(annPhoto.getObjectId()), ids(feed.getPhotos()));
            } else {
                assertEquals(0, feed.getType());
                // remove succeeds only once per id, so each post appears exactly once, and the
                // list is empty at the end.
                assertTrue(posted.remove(feed.getPhoto().getObjectId()));
            }
        }
        assertTrue(posted.isEmpty());
        // The cursor is the page's last mjId plus its happened-at time. Past the end the page is
        // empty and the cursor is unchanged.
        FeedPage next = FeedPage.parse((Map<String, Object>) call(cb -> CloudApi.getFolloweeFeed(reader.getObjectId(), page.getLastMjId(), page.getLastHappenedAt(), cb)));
        assertEquals(0, next.getFeeds().size());
        assertEquals(page.getLastMjId(), next.getLastMjId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchFindsUsersByPartOfTheirNickname() {
        String name = "Moon" + System.nanoTime();
        ZenraliaUser user = PhotoJobsTest.signUp(name, 1);
        final HashMap<String, Object>[] out = new HashMap[1];
        // Searching without the first two characters shows that matching works on part of the
        // name. The timestamp suffix keeps the hit count at 1.
        CloudApi.searchUser(name.substring(2), new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> result, AVException e) {
                out[0] = result;
            }
        });
        idle();
        // The reply echoes the search word it was given.
        assertEquals(name.substring(2), out[0].get("word"));
        List<HashMap<String, Object>> users = (List<HashMap<String, Object>>) out[0].get("users");
        assertEquals(1, users.size());
        assertEquals(user.getObjectId(), users.get(0).get("objectId"));
        // avatar comes back as a nested map.
        assertTrue(users.get(0).get("avatar") instanceof HashMap);
    }
}
