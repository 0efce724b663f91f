/*
 * Drives the settings-side screens through Robolectric as a user would. Each test prepares a user,
 * a location or backend rows with SocialJobsTest's helpers, opens an activity and clicks its
 * views. It then checks what the screen shows, what the backend stored or which intent was
 * started. The next helper resolves the most recently started intent through the package manager
 * and opens the matching activity, so a chain of screens is followed one click at a time. Toasts,
 * the clipboard, the download manager and the web view are read through their Robolectric shadows.
 */
package com.zenralia.act;

import static com.zenralia.act.SocialJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVQuery;
import com.zenralia.R;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.AppVersion;
import com.zenralia.entity.Feedback;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.AppPreferences;
import com.zenralia.view.dialog.ShareFillDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** Settings, feedback, about, web page, app update and sharing the app, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** FileProvider keeps the first test's data dirs in a static cache; each test has new ones. */
    @Before
    public void forgetFileRoots() throws Exception {
        // The field is private and static, so it is reached by reflection and read with get(null).
        // If the library ever stops naming its cache sCache, getDeclaredField throws and every
        // test in the class fails at setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The screen the manifest maps the activity's next started intent to. */
    private static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each click's start
        // can be consumed only once; a second next after one click gets null and fails.
        Intent started = shadowOf(from).getNextStartedActivity();
        // Implicit actions such as com.zenralia.setting are resolved against the manifest, so the
        // test never hardcodes which class a click leads to.
        String name = from.getPackageManager().resolveActivity(started, 0).activityInfo.name;
        // The new screen is built with the very intent that was started, so it sees the same
        // action and extras the click produced.
        return SocialJobsTest.open(Class.forName(name).asSubclass(Activity.class), started);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // The toast text is read from the view_toast_tv of the toast's own view; if no toast was
        // shown, getLatestToast gives null and this throws.
        return ((TextView) t.getView().findViewById(R.id.view_toast_tv)).getText().toString();
    }

    private static ActMain main() {
        // A GPS fix is reported before the main screen is built, so a location is already
        // available when it starts.
        SocialJobsTest.locate(39.9, 116.4);
        return SocialJobsTest.open(ActMain.class, null);
    }

    private static void drawer(ActMain main, int item) {
        ((ListView) main.findViewById(R.id.act_main_drawer)).performItemClick(null, item + 1, item);
        idle();
    }

    /** The share dialog's cells hand the app's text or QR image to the platform share. */
    private static void shareEachCell(Activity from) {
        // Keeps the last ShareFillDialog among the activity's framework fragments; if none is
        // showing, dialog stays null and the next line throws.
        DialogFragment dialog = null;
        for (android.app.Fragment f : from.getFragmentManager().getFragments()) {
            if (f instanceof ShareFillDialog) dialog = (DialogFragment) f;
        }
        GridView grid = (GridView) dialog.getView().findViewById(R.id.dialog_share_fill_gv);
        assertEquals(2, grid.getAdapter().getCount()); // QZone and QQ, no delete cell
        for (int i = 0; i < 2; i++) {
            // Each cell is built fresh from the adapter with no convertView, so the click reaches
            // the listener the adapter set on item_share_iv without the grid being laid out.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_share_iv).performClick();
            // The share arrives as a chooser whose EXTRA_INTENT holds the actual ACTION_SEND
            // intent.
            Intent send = shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // Cell 0 must send text containing the app name; cell 1 must attach a stream, the QR
            // image.
            assertTrue(i == 0 ? send.getStringExtra(Intent.EXTRA_TEXT).contains(from.getString(R.string.app_name))
                    : send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        }
    }

    @Test
    public void settingsShowsPhoneAndCacheClearsItAndOpensItsScreens() throws Exception {
        ZenraliaUser me = SocialJobsTest.user("Ann", 1);
        SocialJobsTest.as(me);
        Context app = RuntimeEnvironment.getApplication();
        // 3 × 1024 = 3072 bytes, which the screen must show as 3Kb, so the cache dir must hold
        // nothing else when the screen opens.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "img"))) {
            out.write(new byte[3 * 1024]);
        }
        Activity setting = SocialJobsTest.open(ActSetting.class, new Intent("com.zenralia.setting"));
        assertEquals(me.getMobilePhoneNumber(), text(setting, R.id.act_setting_phone));
        assertEquals("3Kb", text(setting, R.id.act_setting_cache));
        // Clearing must reset the label to 0Kb, toast, and actually delete the file from the cache
        // directory.
        setting.findViewById(R.id.act_setting_clear).performClick();
        assertEquals("0Kb", text(setting, R.id.act_setting_cache));
        assertEquals("已清理", toast());
        assertEquals(0, app.getCacheDir().list().length);

        setting.findViewById(R.id.act_setting_notify).performClick();
        Activity notify = next(setting);
        assertTrue(notify instanceof ActSettingNofify);
        // The title bar's right action on the notify screen must finish it.
        notify.findViewById(R.id.view_title_right_tv).performClick();
        assertTrue(notify.isFinishing());
        setting.findViewById(R.id.act_setting_feedback).performClick();
        assertTrue(next(setting) instanceof ActFeedback);
    }

    @Test
    public void feedbackSavesTheTextForTheUserAndRefusesEmptyText() throws Exception {
        ZenraliaUser me = SocialJobsTest.user("Ann", 1);
        SocialJobsTest.as(me);
        Activity empty = SocialJobsTest.open(ActFeedback.class, new Intent("com.zenralia.feedback"));
        // Submitting with the text box empty still closes the screen.
        empty.findViewById(R.id.view_title_right_tv).performClick();
        idle();
        assertTrue(empty.isFinishing());
        // The same query is used twice: count() proves the empty submit saved nothing, and find()
        // later returns the single saved row.
        AVQuery<Feedback> rows = new AVQuery<>("Feedback", Feedback.class);
        assertEquals(0, rows.count());

        Activity feedback = SocialJobsTest.open(ActFeedback.class, new Intent("com.zenralia.feedback"));
        ((TextView) feedback.findViewById(R.id.act_feedback_et)).setText("更多滤镜");
        feedback.findViewById(R.id.view_title_right_tv).performClick();
        idle();
        List<Feedback> saved = rows.find();
        assertEquals(1, saved.size());
        assertEquals("更多滤镜", saved.get(0).getContent());
        // The row's user must be the one current when the text was submitted.
        assertEquals(me.getObjectId(), saved.get(0).getUser().getObjectId());
    }

    @Test
    public void aboutFromTheDrawerShowsVersionCopiesContactAndOpensLinks() throws Exception {
        ActMain main = main();
        // Drawer index 5 leads to the about screen.
        drawer(main, 5);
        Activity about = next(main);
        assertTrue(text(about, R.id.act_about_version).endsWith("1.0"));
        // Tapping the contact row puts weixin_account on the clipboard and toasts.
        about.findViewById(R.id.act_about_weixin_rl).performClick();
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(about.getString(R.string.weixin_account), clip.getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制", toast());
        // The three arrays are parallel: row i must open a web screen loading urls[i] under title
        // titles[i]. For the Weibo row, the title is the app name.
        int[] rows = { R.id.act_about_weibo_rl, R.id.act_about_terms, R.id.act_about_privacy_policy,
                R.id.act_about_open_source, R.id.act_about_faq };
        String[] urls = { AppConfig.WEIBO_URL, AppConfig.TERMS_URL, AppConfig.PRIVACY_URL, AppConfig.LICENSE_URL,
                AppConfig.FAQ_URL };
        int[] titles = { R.string.app_name, R.string.about_terms, R.string.privacy_policy, R.string.open_source,
                R.string.drawer_item_faq };
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Activity web = next(about);
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.act_webview_wv)).getLastLoadedUrl());
            assertEquals(about.getString(titles[i]), text(web, R.id.view_title_ll_tv));
        }
    }

    @Test
    public void webPageFollowsLinksAndSendPhotoReturnsToMainScreen() throws Exception {
        Intent page = new Intent("com.zenralia.webview").putExtra("url", AppConfig.FAQ_URL).putExtra("title", "FAQ");
        Activity web = SocialJobsTest.open(ActWebView.class, page);
        WebView view = (WebView) web.findViewById(R.id.act_webview_wv);
        // Returning true means the web screen handles an ordinary link itself: it loads it in the
        // same view and starts no activity.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, AppConfig.TERMS_URL));
        assertEquals(AppConfig.TERMS_URL, shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // The send-photo scheme instead leaves the web screen; the fix below is set before next
        // builds the main screen it started.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, AppConfig.SEND_PHOTO_SCHEME);
        SocialJobsTest.locate(39.9, 116.4);
        ActMain main = (ActMain) next(web);
        // The main screen is reached with CLEAR_TOP, carries no to_upload_photo extra and rests on
        // pager page 0.
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(main.getIntent().hasExtra("to_upload_photo"));
        assertEquals(0, ((ViewPager) main.findViewById(R.id.act_main_vp)).getCurrentItem());
    }

    @Test
    public void updateDownloadIsQueuedAndTheFinishedFileGoesToTheInstaller() throws Exception {
        AppVersion version = new AppVersion();
        // A version row for android with ver 10100 is saved before the main screen opens, so its
        // update dialog is there to confirm.
        version.put("ver", 10100);
        version.put("ostype", "android");
        version.put("url", "http://app.example/zenralia.apk");
        version.save();
        ActMain main = main();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Queuing an unrelated request first makes the app's own download id differ from the first
        // one the manager hands out.
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/a"))); // ids start at 1 on a device
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_down).performClick();
        // The app stores the queued id in its preferences; that request must point at the saved
        // version's url, and the dialog must be dismissed.
        long id = AppPreferences.getDownloadId();
        assertEquals("http://app.example/zenralia.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main); // the user leaves the app meanwhile

        File apk = new File(AppPreferences.getDownloadPath());
        // An empty file is created at the stored download path, where the completion handler looks
        // for the APK.
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        main.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1)); // another app's download
        idle();
        // A completion for an id other than the stored one must start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // putExtra overwrites the id on the same intent, now carrying the app's own download.
        main.sendBroadcast(done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK goes to the installer as a content URI of the app's FileProvider authority with
        // read permission granted, not as a plain file URI.
        assertEquals("com.zenralia.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // installer opened once
    }

    @Test
    public void shareTheAppFromTheDrawerAndFromTheScoreScreen() throws Exception {
        PackageInfo qq = new PackageInfo();
        // A package under this name is installed so that the share dialog lists its two cells.
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        ActMain main = main();
        // Drawer index 3 opens the share dialog on the main screen.
        drawer(main, 3);
        shareEachCell(main);

        ActScore score = SocialJobsTest.bestPhotoScore();
        View share = score.findViewById(R.id.act_score_share_btn);
        // The score screen offers the same dialog from a visible share button once its score is
        // shown.
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        idle();
        shareEachCell(score);
    }
}
