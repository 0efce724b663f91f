/*
 * Runs photo features the way a user would, through real activities, CloudApi and AVQuery: posting
 * through the chooser, crop and caption screens, the photo page with likes, comments, sharing,
 * reporting and deleting, the Fresh card stack, liker paging, and grade changes. The shared
 * helpers sign up unique users, publish generated pictures, open activities from captured intents,
 * hand results back in the system's order, and tap with the click throttle reset. idle here
 * advances the clock by a second, so short delayed tasks also run. The location fix, unthrottling,
 * posting and notice reading come from SocialJobsTest.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenralia.R;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.Comment;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.Notice;
import com.zenralia.entity.Photo;
import com.zenralia.entity.UserPhoto;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.GradeFormatter;
import com.zenralia.view.dialog.ShareDialog;
import com.zenralia.view.dialog.ShareFillDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Photo jobs as a user runs them: post a photo, the photo page, the Fresh cards. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * A counter mixed into phone numbers and file names so that repeated calls in one run give
     * distinct values.
     */
    private static int serial;

    /**
     * Unlike a plain looper idle, this advances the clock one second, so tasks posted with short
     * delays also run.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static ZenraliaUser signUp(String name, int sex) {
        // Builds "137" plus eight digits from microsecond time plus serial, modulo 10^8 and
        // zero-padded; for example 123456789012 µs with serial 3 gives 123456789015 % 100000000 =
        // 56789015, so the phone is "13756789015".
        String phone = String.format("137%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
        CloudApi.signUp(name, phone, "secret1", sex, "", null, new Date(0), new SignUpCallback() {
            @Override
            public void done(AVException e) {
                assertNull(e);
            }
        });
        idle();
        // The user returned is whoever is current after the callback, so later calls act as the
        // newly signed-up user.
        return ZenraliaUser.getCurrentUser(ZenraliaUser.class);
    }

    /** Location on, with a fix in Beijing; then the launcher activity. */
    static ActMain startMain() {
        SocialJobsTest.locate(39.9087, 116.3975);
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return main;
    }

    /**
     * Clicks a button inside whichever framework DialogFragment has an inflated view containing
     * it. The throttle is reset first because the click may follow another one closely. Throws if
     * no dialog has the button.
     */
    static void clickDialog(Activity activity, int id) throws Exception {
        SocialJobsTest.unthrottle();
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                f.getView().findViewById(id).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog with that button");
    }

    /**
     * The activity gets its own copy of the intent, is taken through setup and gets a second of
     * looper time to load.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, new Intent(intent)).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of {@code child} back to {@code parent}, as the system would. */
    static void returnResult(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // Results are forwarded only from a screen that has already finished itself; the code and
        // data come from the child's shadow, as the system would deliver them.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }


    /** A picture the run makes, uploaded and published as FraPopular does (save, then update_score). */
    static Photo publish(String content) throws Exception {
        // The file name is unique through serial. The pixel colour comes from the caption's hash
        // with the alpha byte forced opaque, so different captions give different pictures.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + serial++ + ".jpg");
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff000000 | content.hashCode());
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        final AVFile file = AVFile.withFile("image.jpg", f);
        file.save();
        Photo photo = new Photo();
        photo.setPicture(file);
        photo.setUser(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
        photo.setContent(content);
        // 4/3 matches the 80x60 bitmap: 80 / 60 = 4/3.
        photo.setScale(4 / 3.0);
        photo.setArea("北京市");
        photo.setLocation(new AVGeoPoint(39.95, 116.30));
        return SocialJobsTest.post(photo);
    }

    static ActPhotoPager openPager(Photo... photos) {
        // The pager reads its photo list from the static photoListCache under the key given as
        // currentKey, so both must be "list".
        AppConfig.photoListCache.put("list", new ArrayList<>(Arrays.asList(photos)));
        return open(ActPhotoPager.class, new Intent("com.zenralia.photo_pager").putExtra("currentKey", "list")
                .putExtra("currentPosition", 0).putExtra("canSlide", true));
    }

    /** The view of the page the pager shows. */
    static View page(ActPhotoPager pager) {
        ViewPager vp = pager.findViewById(R.id.act_photo_pager_vp);
        // Asks the adapter for the fragment at the current position and returns its view.
        return ((Fragment) vp.getAdapter().instantiateItem(vp, vp.getCurrentItem())).getView();
    }

    /** The screen draws the view once. */
    static void frame(View v) {
        // Drawing onto a bitmap the size of the view runs its onDraw once. The view must already
        // be laid out, since a zero width or height makes createBitmap throw.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A click as a user makes it: screens here drop a second click within 512 ms. */
    static void tap(View v) throws Exception {
        SocialJobsTest.unthrottle();
        // performClick returns true only when a click listener handled the click, so tapping a
        // view with no listener fails the test.
        assertTrue(v.performClick());
        idle();
    }

    /**
     * A synchronous equality query; the row type T is whatever the caller assigns the result to.
     */
    static <T extends AVObject> List<T> rows(String type, String key, Object value) throws AVException {
        return new AVQuery<T>(type).whereEqualTo(key, value).find();
    }

    @Test
    public void postAPhotoFromThePopularTab() throws Exception {
        ZenraliaUser me = signUp("poster", 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActMain main = startMain();
        main.findViewById(R.id.fra_popular_posthoto).performClick();
        idle();
        clickDialog(main, R.id.dialog_post_yes);
        ShadowActivity.IntentForResult toChoose = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is started for a result, and its request code is checked as sent.
        assertEquals(274, toChoose.requestCode);

        // the chooser: the camera cell; the "camera" writes its picture where it was asked to
        ActPhotoChoose choose = open(ActPhotoChoose.class, toChoose.intent);
        ListView cells = choose.findViewById(R.id.ivLV);
        cells.getChildAt(0).findViewById(R.id.iv0).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 900x600 shot; its ratio 900 / 600 = 1.5 is the scale checked on the saved photo.
        Bitmap shot = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff3366cc);
        // The shot is written to the path the chooser placed in EXTRA_OUTPUT, and the result
        // carries no data, as a camera that writes to the given output returns it.
        try (FileOutputStream os = new FileOutputStream(out.getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(choose).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();

        // crop: drag the picture left, then next
        ShadowActivity.IntentForResult toCrop = shadowOf(choose).getNextStartedActivityForResult();
        ActPhotoCrop crop = open(ActPhotoCrop.class, toCrop.intent);
        View image = crop.findViewById(R.id.act_photo_crop_image);
        // The first draw lays the crop view out; the crop area is square.
        frame(image);
        assertEquals(image.getWidth(), image.getHeight());
        assertEquals(crop.getResources().getColor(R.color.black_bg), ((ColorDrawable) crop.findViewById(R.id.act_title).getBackground()).getColor());
        long t = SystemClock.uptimeMillis();
        // A drag with a down event at x=300, moves at 250 and 200 and then an up event at 200, 100
        // px to the left, with a draw after each step so the picture follows.
        for (int x = 300; x >= 200; x -= 50) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200, 0));
            frame(image);
        }
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 200, 200, 0));
        // The throttle is reset because next comes right after the drag.
        SocialJobsTest.unthrottle();
        crop.findViewById(R.id.act_photo_crop_next).performClick();

        // caption, send
        ShadowActivity.IntentForResult toPost = shadowOf(crop).getNextStartedActivityForResult();
        ActPhotoPost post = open(ActPhotoPost.class, toPost.intent);
        ((EditText) post.findViewById(R.id.photo_send_content)).setText("my blue photo");
        post.findViewById(R.id.view_title_right_tv).performClick();
        // Results are handed back innermost first, post to crop, crop to chooser, chooser to main,
        // the reverse of launch order as the system unwinds them.
        returnResult(crop, toPost, post);
        returnResult(choose, toCrop, crop);
        returnResult(main, toChoose, choose);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        final List<Photo> mine = new ArrayList<>();
        CloudApi.getUserPhotos(me, 0, new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> list, AVException e) {
                mine.addAll(list);
            }
        });
        idle();
        assertEquals(1, mine.size());
        Photo photo = mine.get(0);
        assertEquals("my blue photo", photo.getContent());
        assertTrue(photo.getRectScaleX1() + photo.getRectScaleX2() > 1); // dragged right of the centre
        // The crop reaches the bottom edge of the shot.
        assertEquals(1, photo.getRectScaleY2(), 1e-3);
        assertEquals(1.5, photo.getScale(), 1e-3);
        // The latitude is the fix startMain set, not the picture's.
        assertEquals(39.9087, photo.getLocation().getLatitude(), 1e-6);
        assertNotNull(photo.getArea());
        // The stored picture URL resolves to a file path with bytes in it.
        assertTrue(new File(Uri.parse(photo.getPictureUrl()).getPath()).length() > 0);
        assertEquals(1, ZenraliaUser.getCurrentUser(ZenraliaUser.class).getPhotos());
        final List<Notice> notices = SocialJobsTest.notices();
        assertEquals(Notice.TYPE_INITIAL_SCORE, notices.get(0).getType());
        // After posting, the main screen shows the share dialog under the empty tag.
        assertTrue(main.getFragmentManager().findFragmentByTag("") instanceof ShareDialog);
        final List<Object> ranks = new ArrayList<>();
        CloudApi.getRankList(0, new FunctionCallback<List<Object>>() {
            @Override
            public void done(List<Object> list, AVException e) {
                ranks.addAll(list);
            }
        });
        idle();
        // The ranking list puts the new photo first.
        assertEquals(photo.getObjectId(), ((Map<?, ?>) ranks.get(0)).get("photo_id"));
    }

    /** An upload that fails leaves the post's header with retry in the list; each retry keeps one header, a good one takes it away. */
    @Test
    public void aFailedPostKeepsItsHeaderForRetry() throws Exception {
        signUp("poster", 1);
        ActMain main = startMain();
        tap(main.findViewById(R.id.fra_popular_posthoto));
        clickDialog(main, R.id.dialog_post_yes);
        ShadowActivity.IntentForResult toChoose = shadowOf(main).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.jpg");
        try (FileOutputStream os = new FileOutputStream(picture)) {
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // A StickerItem is returned to the main screen directly, skipping the chooser chain; its
        // "photo" extra carries the file, caption and scale.
        com.zenralia.entity.StickerItem sticker = new com.zenralia.entity.StickerItem();
        sticker.setFile(picture);
        sticker.setContent("second try");
        sticker.setScale(1.5f);
        File store = new File(main.getFilesDir(), "avfiles"); // a file where the file store's folder goes: uploads fail
        assertTrue(store.createNewFile());
        shadowOf(main).receiveResult(toChoose.intent, Activity.RESULT_OK, new Intent().putExtra("photo", sticker));
        idle();
        ListView list = SocialJobsTest.list(main, R.id.fra_popular_ptr);
        assertEquals(1, list.getHeaderViewsCount());
        // Position 0 of the wrapped adapter is the header view itself.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("发布失败", text(header, R.id.header_popular_tv));
        // A retry while the store is still blocked fails again but leaves one header, not two.
        tap(header.findViewById(R.id.header_popular_retry));
        assertEquals(1, list.getHeaderViewsCount());
        // Removing the blocking file lets the next retry upload; the header goes and exactly one
        // Photo row holds the caption.
        assertTrue(store.delete());
        tap(header.findViewById(R.id.header_popular_retry));
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals(1, rows("Photo", "content", "second try").size());
    }

    @Test
    public void photoPageLikesLikersAndComments() throws Exception {
        ZenraliaUser owner = signUp("owner", 1);
        Photo photo = publish("at the lake");
        // The owner comments before the fan exists, so the page opens with one comment below its
        // header.
        Comment thanks = CloudApi.buildComment(photo.getObjectId(), null, "first!");
        CloudApi.addComment(thanks, owner.getObjectId(), saved());
        idle();
        ZenraliaUser fan = signUp("fan", 0);
        // The fan is current from this sign-up on, so the likes and the reply come from the fan.
        ActPhotoPager pager = openPager(photo);
        View page = page(pager);
        assertEquals("owner", text(page, R.id.header_photo_info_name));
        assertTrue(text(page, R.id.header_photo_info_distance_tv).endsWith("北京市"));
        String before = text(page, R.id.header_photo_grade_score);
        assertEquals("无", before); // no like yet
        TextView rank = page.findViewById(R.id.header_photo_rank_tv); // the only photo in its region: rank 1
        assertTrue(text(page, R.id.header_photo_rank_tv), rank.isShown() && rank.getCompoundDrawables()[0] != null);

        tap(page.findViewById(R.id.header_photo_action_praise));
        assertTrue(((CheckedTextView) page.findViewById(R.id.header_photo_action_praise)).isChecked());
        String liked = text(page, R.id.header_photo_grade_score);
        // One like lifts the grade above 5.
        assertTrue(Double.parseDouble(liked) > 5);
        assertEquals(1, rows("Notify", "type", Notice.TYPE_LIKE_WITH_SCORE).size());
        // The pager's result carries like=true for whichever screen opened it.
        assertTrue(shadowOf(pager).getResultIntent().getBooleanExtra("like", false));

        // The grade block starts the likers list with a plain startActivity, not for a result.
        tap(page.findViewById(R.id.header_photo_grade_rl));
        Intent toLikers = shadowOf(pager).getNextStartedActivity();
        ActPhotoLiker likers = open(ActPhotoLiker.class, toLikers);
        assertEquals("fan", text(likers.findViewById(R.id.act_photo_looker_ptr), R.id.item_follow_name));
        // Unliking puts the score text back to what it was before the like.
        tap(page.findViewById(R.id.header_photo_action_praise));
        assertEquals(before, text(page, R.id.header_photo_grade_score));

        // reply to the owner's comment, then copy and delete one's own
        ListView list = page.findViewById(R.id.act_photo_lv);
        // Row 0 is the page header, so row 1 is the owner's comment; clicking it turns the input
        // into a reply to the owner.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("回复owner:", ((EditText) page.findViewById(R.id.act_photo_input_et)).getHint().toString());
        ((EditText) page.findViewById(R.id.act_photo_input_et)).setText("thanks");
        tap(page.findViewById(R.id.act_photo_input_send));
        List<Comment> replies = rows("Comment", "content", "thanks");
        assertEquals(owner.getObjectId(), replies.get(0).getReferUser().getObjectId());
        assertEquals(1, rows("Notify", "type", Notice.TYPE_REPLY).size());
        // The adapter count minus the header row: the owner's comment and the reply.
        assertEquals(2, list.getAdapter().getCount() - 1);
        int mine = -1;
        // Starts at 1 to skip the header; the last matching row wins.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if ("thanks".equals(((Comment) list.getAdapter().getItem(i)).getContent())) mine = i;
        }
        // The long-click listener is called directly with no row view; each call opens the comment
        // dialog afresh, once to copy and once to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, mine, 0);
        idle();
        clickDialog(pager, R.id.dialog_comment_copy);
        ClipboardManager clip = (ClipboardManager) pager.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("thanks", clip.getPrimaryClip().getItemAt(0).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, mine, 0);
        idle();
        clickDialog(pager, R.id.dialog_comment_delete);
        // Deleting marks the row with stat 1 rather than removing it, while the list drops the
        // comment.
        assertEquals(1, ((Comment) rows("Comment", "content", "thanks").get(0)).getStat());
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("first!", ((Comment) list.getAdapter().getItem(1)).getContent());

        // deleting a lower row takes that comment, not the top one
        for (String reply : new String[] {"x", "y"}) {
            ((EditText) page.findViewById(R.id.act_photo_input_et)).setText(reply);
            tap(page.findViewById(R.id.act_photo_input_send));
        }
        // Newest first: after x and then y, the rows are 1 y, 2 x, 3 first!, so deleting position
        // 2 must leave y and first!.
        assertEquals("x", ((Comment) list.getAdapter().getItem(2)).getContent());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        idle();
        clickDialog(pager, R.id.dialog_comment_delete);
        assertEquals(2, list.getAdapter().getCount() - 1);
        assertEquals("y", ((Comment) list.getAdapter().getItem(1)).getContent());
    }

    /**
     * Fails on any save error; the assertion runs inside the callback while the looper runs, not
     * at the call.
     */
    static SaveCallback saved() {
        return new SaveCallback() {
            @Override
            public void done(AVException e) {
                assertNull(e);
            }
        };
    }

    /**
     * The top card is the last child, since later children draw over earlier ones.
     */
    static String topCard(ViewGroup cards) {
        return text(cards.getChildAt(cards.getChildCount() - 1), R.id.item_card_text);
    }

    @Test
    public void freshCardsLikePassAndOpenThePhotoPage() throws Exception {
        // She posts three photos and he posts one; the viewer picks female, so only her three
        // reach the stack.
        signUp("she", 1);
        publish("a");
        publish("b");
        publish("c");
        signUp("he", 0);
        publish("his");
        ZenraliaUser me = signUp("viewer", 0);
        ActMain main = startMain();
        tap(main.findViewById(R.id.indicator_fresh));
        clickDialog(main, R.id.dialog_fresh_selector_female);
        ViewGroup cards = main.findViewById(R.id.fra_fresh_cardontainer);
        View like = main.findViewById(R.id.fra_fresh_like), pass = main.findViewById(R.id.fra_fresh_dislike);
        tap(like); // the two guide cards
        tap(pass);
        // The top card is read before each tap, since a tap swipes that card away.
        String liked = topCard(cards);
        tap(like);
        String passed = topCard(cards);
        assertTrue(!passed.equals(liked));
        tap(pass);
        String last = topCard(cards);

        // the card opens the photo page; a like there swipes the card as liked, counted once
        tap(cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.item_card_iv));
        ShadowActivity.IntentForResult toPage = shadowOf(main).getNextStartedActivityForResult();
        ActPhotoPager pager = open(ActPhotoPager.class, toPage.intent);
        assertEquals(last, text(page(pager), R.id.header_photo_user_content));
        tap(page(pager).findViewById(R.id.header_photo_action_praise));
        // returnResult requires a finished child, so the pager is finished first.
        pager.finish();
        returnResult(main, toPage, pager);
        for (String content : List.of(liked, passed, last)) {
            Photo p = (Photo) rows("Photo", "content", content).get(0);
            List<UserPhoto> votes = new AVQuery<UserPhoto>("User2photo").whereEqualTo("user", me).whereEqualTo("photo", p).find();
            // For each of the three photos: the passed one has action 2 and no likes; the liked
            // card and the card liked on the page each have action 1 and exactly one like.
            assertEquals(content.equals(passed) ? 2 : 1, votes.get(0).getAction());
            assertEquals(content.equals(passed) ? 0 : 1, p.getCountLikes());
        }
        // nothing new of her sex is left: voted photos do not come again
        assertEquals(0, cards.getChildCount());
        assertEquals(main.getString(R.string.empty_fresh_no_news_female), text(main.findViewById(R.id.fra_fresh_no_loading), R.id.view_loading_text));
    }

    /** A batch that comes back empty (its photo was deleted meanwhile) does not stop later ones: a photo posted later still comes. */
    @Test
    public void freshLoadsAgainAfterAnEmptyBatch() throws Exception {
        ZenraliaUser she = signUp("she", 1);
        Photo oldest = publish("0");
        // Her photos "0" to "20", 21 in all, with "0" the oldest.
        for (int i = 1; i < 21; i++) publish("" + i);
        ZenraliaUser me = signUp("viewer", 0);
        ActMain main = startMain();
        tap(main.findViewById(R.id.indicator_fresh));
        clickDialog(main, R.id.dialog_fresh_selector_female);
        // Switching to her lets the delete and the late post act as her; then the viewer is
        // current again.
        com.avos.avoscloud.AVUser.changeCurrentUser(she, true);
        CloudApi.deletePhoto(oldest, saved()); // the one id the second batch asks for
        publish("late");
        com.avos.avoscloud.AVUser.changeCurrentUser(me, true);
        // 22 taps: 2 guide cards, then the 20 cards of the first batch. The next batch asks only
        // for the deleted oldest photo and comes back empty, and the stack must still load "late"
        // after it.
        for (int i = 0; i < 22; i++) tap(main.findViewById(R.id.fra_fresh_like)); // two guide cards, then the first batch
        ViewGroup cards = main.findViewById(R.id.fra_fresh_cardontainer);
        assertEquals(1, cards.getChildCount());
        assertEquals("late", topCard(cards));
    }

    /** Picks the cell of the share sheet whose icon is {@code icon}. */
    static void shareCell(Activity activity, int icon) throws Exception {
        // Each cell is built fresh by the adapter's getView instead of taken from the grid; its
        // tag holds the drawable id it shows, and tap requires a click listener on it.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof ShareFillDialog && f.getView() != null) {
                GridView grid = f.getView().findViewById(R.id.dialog_share_fill_gv);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    View cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_share_iv);
                    if (Integer.valueOf(icon).equals(cell.getTag())) {
                        tap(cell);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no such share cell");
    }

    @Test
    public void photoPageShareReportZoomSwipeAndDeleteOwn() throws Exception {
        ZenraliaUser owner = signUp("owner", 1);
        Photo first = publish("first"), second = publish("second");
        signUp("viewer", 0);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing that package makes the app treat its share target as available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ActPhotoPager pager = openPager(first, second);
        View page = page(pager);

        tap(page.findViewById(R.id.header_photo_action_share));
        shareCell(pager, R.drawable.selector_share_weixin);
        Intent share = shadowOf(pager).getNextStartedActivity();
        // A chooser wraps the real send intent in EXTRA_INTENT; it is unwrapped before checking.
        if (Intent.ACTION_CHOOSER.equals(share.getAction())) share = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(page.findViewById(R.id.header_photo_action_share));
        shareCell(pager, R.drawable.selector_share_report);
        clickDialog(pager, R.id.dialog_report_obscenity);
        List<Complaint> complaints = rows("Complain", "targetId", first.getObjectId());
        // The report chosen is stored as cause type 2 against the photo.
        assertEquals(2, complaints.get(0).getCauseType());

        View photo = page.findViewById(R.id.header_photo_photo);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart is a tap, which opens the big-photo view.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fra_photo_bigphoto).getVisibility());

        ViewPager vp = pager.findViewById(R.id.act_photo_pager_vp);
        t = SystemClock.uptimeMillis();
        // A drag left from x=280 to 40, 60 px every 20 ms (280, 220, 160, 100, 40), so 240 px in
        // 80 ms moves the pager to page 1.
        for (int i = 0; i <= 4; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 4
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 280 - i * 60, 300, 0));
        }
        idle();
        assertEquals(1, vp.getCurrentItem());
        assertEquals("second", text(page(pager), R.id.header_photo_user_content));

        // the owner deletes the first photo: gone from his list, his count down
        ZenraliaUser.changeCurrentUser(owner, true);
        ActPhotoPager mine = openPager(first, second);
        tap(page(mine).findViewById(R.id.header_photo_action_share));
        shareCell(mine, R.drawable.selector_share_delete);
        clickDialog(mine, R.id.dialog_delete_delete);
        assertEquals(1, ((Photo) rows("Photo", "objectId", first.getObjectId()).get(0)).getStat());
        // The result lists the removed positions, here [0].
        assertEquals(List.of(0), shadowOf(mine).getResultIntent().getIntegerArrayListExtra("position"));
        assertEquals("second", text(page(mine), R.id.header_photo_user_content));
        // The owner posted two photos, so after the delete his count is 1.
        assertEquals(1, ((ZenraliaUser) rows("_User", "objectId", owner.getObjectId()).get(0)).getPhotos());
        // and a comment on it is refused
        CloudApi.addComment(CloudApi.buildComment(first.getObjectId(), null, "late"), owner.getObjectId(), saved());
        idle();
        assertTrue(rows("Comment", "content", "late").isEmpty());
    }

    @Test
    public void gradeRisesWithLikesFallsWithAPassAndShowsOnThePage() throws Exception {
        signUp("graded", 1);
        Photo photo = publish("g");
        final double[] grades = new double[3];
        for (int i = 0; i < 3; i++) {
            signUp("voter" + i, 0);
            final int k = i;
            // Keeps the grade from each call's result map, which comes back as a BigDecimal.
            FunctionCallback<Object> got = new FunctionCallback<Object>() {
                @Override
                public void done(Object result, AVException e) {
                    grades[k] = ((BigDecimal) ((Map<?, ?>) result).get("grade")).doubleValue();
                }
            };
            // voter0 and voter1 like the photo and voter2 passes, each as the current user just
            // signed up.
            if (i < 2) CloudApi.likePhoto(photo.getObjectId(), got);
            else CloudApi.dislikePhoto(photo.getObjectId(), got);
            idle();
        }
        assertTrue(grades[0] > 5);
        assertTrue(grades[1] > grades[0]);
        assertTrue(grades[2] < grades[1]);
        View page = page(openPager(photo));
        assertEquals(GradeFormatter.formatGrade(grades[2]), text(page, R.id.header_photo_grade_score));
        // The count shows the two likes.
        assertTrue(text(page, R.id.header_photo_grade_count).contains("2"));
    }

    /**
     * Collects the distinct users of the UserPhoto rows and skips other items; because it is a
     * set, a repeated liker would lower the count.
     */
    static Set<String> likerIds(ListView list) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserPhoto) ids.add(((UserPhoto) item).getUser().getObjectId());
        }
        return ids;
    }

    @Test
    public void likersPageBy24AlongTheirCursorWithoutRepeats() throws Exception {
        signUp("popular", 1);
        Photo photo = publish("liked a lot");
        // 26 different users each like once, since every sign-up makes the new liker current
        // before likePhoto.
        for (int i = 0; i < 26; i++) {
            signUp("liker" + i, 0);
            CloudApi.likePhoto(photo.getObjectId(), null);
        }
        idle();
        // The liker screen looks the photo up in photoCache by its id.
        AppConfig.photoCache.put(photo.getObjectId(), photo);
        ActPhotoLiker likers = open(ActPhotoLiker.class, new Intent("com.zenralia.photo_looker").putExtra("photoId", photo.getObjectId()));
        PullToRefreshListView ptr = likers.findViewById(R.id.act_photo_looker_ptr);
        ListView list = ptr.getRefreshableView();
        // The first page holds 24 likers.
        assertEquals(24, likerIds(list).size());
        // The list is scrolled to its last row so a pull-up loads more.
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        long t = SystemClock.uptimeMillis();
        // A drag up from y=400 to 100, 300 px, ending with an up event, which pulls the next page.
        int[] ys = {400, 380, 300, 100, 100};
        for (int i = 0; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        idle();
        // 24 + 2 = 26 distinct likers: the second page follows on without repeats.
        assertEquals(26, likerIds(list).size());
    }

    /** A camera answering with an Intent without data still has its shot cropped; a picture to send that can't be read is refused. */
    @Test
    public void chooserCropsTheShotAndRefusesAnUnreadablePicture() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActPhotoChoose choose = open(ActPhotoChoose.class, new Intent("com.zenralia.photo_choose"));
        ListView cells = choose.findViewById(R.id.ivLV);
        tap(cells.getChildAt(0).findViewById(R.id.iv0));
        ShadowActivity.IntentForResult camera = shadowOf(choose).getNextStartedActivityForResult();
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera answers RESULT_OK with an Intent that has no data.
        shadowOf(choose).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idle();
        // The crop is started with the File at the EXTRA_OUTPUT path as its "photo" extra.
        assertEquals(new File(out.getPath()), shadowOf(choose).getNextStartedActivityForResult().intent.getSerializableExtra("photo"));

        // In msgsend mode a picture is chosen for sending.
        ActPhotoChoose send = open(ActPhotoChoose.class, new Intent("com.zenralia.photo_choose").putExtra("msgsend", true));
        tap(send.findViewById(R.id.btnAllPics));
        ShadowActivity.IntentForResult gallery = shadowOf(send).getNextStartedActivityForResult();
        // The gallery returns a content URI that resolves to nothing.
        shadowOf(send).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        idle();
        // No next screen is started for a picture that cannot be read.
        assertNull(shadowOf(send).getNextStartedActivityForResult());
    }
}
