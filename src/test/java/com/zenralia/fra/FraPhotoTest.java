/*
 * Builds a photo with thirty saved comments and hands it to ActPhotoPager through the shared
 * AppConfig.photoListCache, under the key named in the launch intent. It then clicks the header's
 * load-more view and reads back the comment adapter that sits behind the list's header adapter.
 * The test expects every comment to appear exactly once.
 */
package com.zenralia.fra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zenralia.R;
import com.zenralia.act.ActPhotoPager;
import com.zenralia.act.SocialJobsTest;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Comment;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FraPhotoTest {

    /** "Load more" continues after the last comment shown: 30 comments, pages of 24, no repeats. */
    @Test
    public void loadMoreCommentsContinuesAfterLastComment() throws Exception {
        ZenraliaUser owner = new ZenraliaUser();
        owner.setNickname("owner");
        owner.setUsername("owner");
        owner.setPassword("secret");
        // The owner is signed up before the photo and comments refer to it, so both point at a
        // stored user.
        owner.signUp();
        Photo photo = new Photo();
        photo.setUser(owner);
        // The count of 30 matches the thirty comments saved just below.
        photo.setCountComments(30);
        photo.setUrl("file:///none.jpg");
        photo.save();
        for (int i = 0; i < 30; i++) {
            Comment c = new Comment();
            c.setPhoto(photo);
            c.setUser(owner);
            c.setStat(0);
            c.setContent("c" + i);
            c.save();
        }
        List<Photo> list = new ArrayList<>();
        list.add(photo);
        // The pager looks up its photo list by the currentKey extra, so this cache key and that
        // extra must be the same string.
        AppConfig.photoListCache.put("k", list);
        Intent intent = new Intent().putExtra("currentKey", "k").putExtra("currentPosition", 0)
                .putExtra("canSlide", false);
        ActPhotoPager pager = Robolectric.buildActivity(ActPhotoPager.class, intent).setup().get();
        // Runs the work that setup posted to the main looper before the click happens.
        shadowOf(Looper.getMainLooper()).idle();

        SocialJobsTest.unthrottle();
        pager.findViewById(R.id.header_photo_loadmore).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView lv = pager.findViewById(R.id.act_photo_lv);
        // The ListView's adapter is the HeaderViewListAdapter made for its header, so the comment
        // rows are read from the adapter it wraps.
        Adapter comments = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < comments.getCount(); i++) {
            shown.add(((Comment) comments.getItem(i)).getContent());
        }
        assertEquals(30, comments.getCount());
        // A row count of 30 together with 30 distinct contents means no comment is shown twice; a
        // repeated row would leave the set smaller than the count.
        assertEquals(30, shown.size());
    }
}
