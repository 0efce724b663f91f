/*
 * Drives the account screens end to end under Robolectric. Each test types into fields, clicks,
 * follows the started intent to the next screen with next(), and hands results back with back().
 * Feedback is read from the latest toast, and SMS codes from log lines tagged SMS. next() records
 * in opened the intent-for-result that started each screen, so back() works only for screens that
 * next() built. Every UI step idles the main looper, so posted work and callbacks run before the
 * next assertion. Flows end by checking CloudApi results, the current user and ChatManager's
 * client directly.
 */
package com.zenralia.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SignUpCallback;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenralia.R;
import com.zenralia.chat2.ChatManager;
import com.zenralia.cloud.CloudApi;
import com.zenralia.common.AppConfig;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.util.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** The account jobs typed into the screens, from the drawer of ActMain or the screen that opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the avatar preview decodes its file
public class AccountScreensTest {
    /**
     * One number serves signUp, logIn and the flows. Tests that need an unregistered number use
     * others that differ in the last digit.
     */
    private static final String PHONE = "13900000001";
    /**
     * Filled only by next(). back() looks up the finished screen here, so a screen built directly
     * with buildActivity has no entry, and back() on it throws NullPointerException.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> opened = new HashMap<>();
    /**
     * Slots written from asynchronous callbacks: out[0] holds a fetched user and out[1] the last
     * logIn error. They are read only after idle() has let the callbacks run.
     */
    private final Object[] out = new Object[2];

    /** As in a new process: FileProvider's cached data dirs (each test has new ones), no IM client. */
    @Before
    public void freshProcess() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // ChatManager is a singleton that outlives a test. Closing its client first lets tests
        // that assert on getClient() start without a leftover session.
        ChatManager.getInstance().closeClient(null);
    }

    private static void idle() {
        // 300 ms of main-looper clock lets posted runnables and short delays run. Work scheduled
        // further out stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Every click idles afterwards, so a toast or started intent is in place when the next line
     * checks it.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Reads the text of the app's custom toast view. Returns null when no toast has been shown
     * since the test began or since ShadowToast.reset().
     */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView(), R.id.view_toast_tv);
    }

    private static String sms(String phone) {
        // Scans every SMS log line and keeps the code from the last one that names the phone, so a
        // resent code replaces the first. The code is the message's last six characters: a line
        // ending in 482913 gives 482913. With no matching line, the result is null.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS")) {
            if (item.msg.contains(phone)) code = item.msg.substring(item.msg.length() - 6);
        }
        return code;
    }

    /** The screen that the manifest maps the activity's next started intent to. */
    private Activity next(Activity from) throws Exception {
        // Getting the next started intent also removes it, so each started screen is followed only
        // once. If nothing was started, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Resolves action intents such as com.zenralia.register1 to the activity class that the
        // manifest declares for them.
        String name = from.getPackageManager().resolveActivity(started.intent, 0).activityInfo.name;
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                new Intent(started.intent)).setup().get();
        opened.put(a, started);
        idle();
        return a;
    }

    /** The finished screen hands its result back to the one that started it. */
    private void back(Activity finished, Activity to) {
        // A result is read only from a screen that has called finish(), so a flow that leaves its
        // screen open fails here.
        assertTrue(finished.isFinishing());
        // Delivers the original request code, plus the code and data the screen set with
        // setResult, to the screen that started it, as Android does when the finished screen
        // closes.
        shadowOf(to).callOnActivityResult(opened.get(finished).requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * The camera, gallery or crop app: writes a picture to the file behind the app's content Uri
     * (FileUtils makes them in the pictures dir), or returns one from the gallery.
     */
    private static Intent picture(Activity a, Intent request) throws Exception {
        // Camera and crop requests name their output Uri under EXTRA_OUTPUT; a gallery request
        // does not. For a gallery request, a new file in the cache dir becomes the picked image.
        Uri target = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = target == null ? File.createTempFile("pick", ".jpg", a.getCacheDir())
                : new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), target.getLastPathSegment());
        try (OutputStream os = new FileOutputStream(file)) {
            // A real 64x64 JPEG is written so that the crop and the preview can decode it.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // Camera and crop results carry an empty intent, because the picture already sits at the
        // output. The gallery result carries the file Uri as data.
        return target == null ? new Intent().setData(Uri.fromFile(file)) : new Intent();
    }

    /** The crop: the picture chosen for request 277/278 comes back and is cropped into request 280's output. */
    private void chooseAndCrop(Activity a) throws Exception {
        // The first request is the camera or the gallery, whichever the screen opened. Answering
        // it with RESULT_OK makes the screen start the crop.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, picture(a, pick.intent));
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // Checks that the answered pick led straight to a crop request rather than to some other
        // screen.
        assertEquals(280, crop.requestCode);
        shadowOf(a).callOnActivityResult(280, Activity.RESULT_OK, picture(a, crop.intent));
        idle();
    }

    private static String avatarPath(SimpleDraweeView v) {
        // The drawee's controller comes from Fresco's pipeline, so the image request's source path
        // is the file actually shown. It is compared with the user's avatar path.
        return ((PipelineDraweeController) v.getController()).getImageRequest().getSourceUri().getPath();
    }

    private static void pickDate(int year, int month, int day) {
        // The latest dialog must be the date picker that the birth field opened; any other dialog
        // fails with ClassCastException.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (1990, 4, 6) is 6 May 1990, which is formatted later as
        // 1990-05-06.
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private ZenraliaUser signUp(String password) {
        // Signs up the nickname Ann with mind "hi" and a birth date at the epoch. The
        // profile-editor tests later expect "Ann" and "hi" to remain stored.
        CloudApi.signUp("Ann", PHONE, password, 0, "hi", null, new Date(0), new SignUpCallback() {
            @Override
            public void done(AVException e) {
                assertNull(e);
            }
        });
        idle();
        // The sign-up leaves this user logged in. Callers log out when their flow must start
        // without a session.
        return ZenraliaUser.getCurrentUser(ZenraliaUser.class);
    }

    private int logIn(String password) {
        // Logs out first so that the result depends only on these credentials.
        CloudApi.logOut(null);
        CloudApi.logInByPhone(PHONE, password, new LogInCallback<ZenraliaUser>() {
            @Override
            public void done(ZenraliaUser user, AVException e) {
                out[1] = e;
            }
        });
        idle();
        // 0 means success; otherwise the backend's error code is returned. The tests expect 210
        // when an old password no longer works.
        return out[1] == null ? 0 : ((AVException) out[1]).getCode();
    }

    private static ActivityController<ActMain> startMain() {
        LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        // The network provider is switched on before ActMain is built, so it is already on in
        // onCreate.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<ActMain> c = Robolectric.buildActivity(ActMain.class).setup();
        idle();
        return c;
    }

    private static void assertDrawerLoggedIn(ActMain main, boolean in) {
        // Logged out shows the login row and hides the name; logged in is the reverse. Both views
        // are checked, so a half-updated header fails.
        assertEquals(in ? View.GONE : View.VISIBLE, main.findViewById(R.id.drawer_header_login_ll).getVisibility());
        assertEquals(in ? View.VISIBLE : View.GONE, main.findViewById(R.id.drawer_header_name).getVisibility());
    }

    @Test
    public void registerFromTheDrawerLogsInWithNicknameAvatarAndIm() throws Exception {
        ActivityController<ActMain> ctrl = startMain();
        ActMain main = ctrl.get();
        // Each next() follows the screen just clicked. The three back() calls below unwind the
        // stack in reverse: step3 to step2, step2 to step1, step1 to main.
        click(main, R.id.drawer_header_reg);
        Activity step1 = next(main);
        type(step1, R.id.act_register1_phone, PHONE);
        click(step1, R.id.act_register1_next);
        Activity step2 = next(step1);
        // The code is the one that step1's request wrote to the SMS log.
        type(step2, R.id.act_register2_code_et, sms(PHONE));
        type(step2, R.id.act_register2_pass, "pw1234");
        click(step2, R.id.act_register2_next);
        Activity step3 = next(step2);
        // Spaces around the name make the later "Ann" assertion show that the nickname is trimmed.
        type(step3, R.id.act_register3_name, " Ann ");
        click(step3, R.id.act_register3_sex_female);
        click(step3, R.id.act_register3_birth);
        pickDate(1990, 4, 6);
        // Tapping the avatar starts a picture request, and chooseAndCrop then answers it and the
        // crop that follows.
        click(step3, R.id.act_register3_top);
        chooseAndCrop(step3);
        click(step3, R.id.act_register3_done);
        back(step3, step2);
        back(step2, step1);
        back(step1, main);
        // Pausing and resuming makes ActMain rebuild its drawer header from the now logged-in
        // user.
        ctrl.pause().resume();
        idle();

        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        assertEquals("Ann", me.getNickname());
        assertEquals(1, me.getSex());
        assertEquals("1990-05-06", TimeUtils.formatBirthDate(me.getBirth()));
        assertTrue(new File(Uri.parse(me.getAvatarUrl()).getPath()).length() > 0);
        assertDrawerLoggedIn(main, true);
        assertEquals("Ann", text(main, R.id.drawer_header_name));
        assertEquals(Uri.parse(me.getAvatarUrl()).getPath(), avatarPath((SimpleDraweeView) main.findViewById(R.id.drawer_header_avatar)));
        // The IM client is opened under the user's object id.
        assertEquals(me.getObjectId(), ChatManager.getInstance().getClient().getClientId());
        // The password chosen in step 2 logs in, giving code 0.
        assertEquals(0, logIn("pw1234"));
    }

    @Test
    public void registerScreensRefuseBadInput() throws Exception {
        // PHONE is registered first so that step1 must refuse it as taken.
        signUp("pw1234");
        CloudApi.logOut(null);
        Activity step1 = Robolectric.buildActivity(ActRegister1.class, new Intent("com.zenralia.register1")).setup().get();
        // Three digits fail the local phone format check before any backend call.
        type(step1, R.id.act_register1_phone, "139");
        click(step1, R.id.act_register1_next);
        assertEquals(step1.getString(R.string.input_right_phone), toast());
        type(step1, R.id.act_register1_phone, PHONE);
        click(step1, R.id.act_register1_next);
        assertEquals("用户已存在", toast()); // the phone is taken
        // While a check fails, no next screen is started.
        assertNull(shadowOf(step1).peekNextStartedActivityForResult());

        type(step1, R.id.act_register1_phone, "13900000002");
        click(step1, R.id.act_register1_next);
        Activity step2 = next(step1);
        type(step2, R.id.act_register2_code_et, "123");
        click(step2, R.id.act_register2_next);
        assertEquals(step2.getString(R.string.input_right_code), toast());
        // Picks a six-digit code that differs from the one sent: 000000, or 111111 when 000000 was
        // the code sent.
        String wrong = sms("13900000002").equals("000000") ? "111111" : "000000";
        type(step2, R.id.act_register2_code_et, wrong);
        // Five characters fail the local password format check before the code reaches the
        // backend.
        type(step2, R.id.act_register2_pass, "12345");
        click(step2, R.id.act_register2_next);
        assertEquals(step2.getString(R.string.input_right_format_password), toast());
        // The next expected toast has the same text as the one shown earlier, so resetting makes
        // sure it comes from the following click.
        ShadowToast.reset();
        type(step2, R.id.act_register2_pass, "123456");
        click(step2, R.id.act_register2_next);
        assertEquals(step2.getString(R.string.input_right_code), toast()); // 603 from the backend
        assertNull(shadowOf(step2).peekNextStartedActivityForResult());

        // Step3 is built directly with the extras that step2 would pass, so no earlier steps are
        // needed.
        Intent toStep3 = new Intent("com.zenralia.register3").putExtra("phone", "13900000002").putExtra("pass", "123456");
        Activity step3 = Robolectric.buildActivity(ActRegister3.class, toStep3).setup().get();
        // A name made only of spaces is refused, just like a missing birth date.
        type(step3, R.id.act_register3_name, "   ");
        click(step3, R.id.act_register3_done);
        assertEquals(step3.getString(R.string.input_name_birth), toast());
        type(step3, R.id.act_register3_name, "Bea");
        click(step3, R.id.act_register3_birth);
        pickDate(1991, 0, 1);
        click(step3, R.id.act_register3_done);
        assertEquals(step3.getString(R.string.input_sex_no_checked), toast());
        click(step3, R.id.act_register3_sex_male);
        click(step3, R.id.act_register3_done);
        // With name, birth and sex set, the missing avatar is the last check left, and the screen
        // stays open.
        assertEquals(step3.getString(R.string.set_avatar), toast());
        assertFalse(step3.isFinishing());
    }

    @Test
    public void logInWithMessagesThenLogOutFromSettings() throws Exception {
        signUp("pw1234");
        CloudApi.logOut(null);
        ActivityController<ActMain> ctrl = startMain();
        ActMain main = ctrl.get();
        assertDrawerLoggedIn(main, false);
        click(main, R.id.drawer_header_login);
        Activity login = next(main);
        type(login, R.id.act_login_phone, PHONE);
        click(login, R.id.act_login_btn);
        // No toast has been shown in this test yet, so null proves that the click showed nothing.
        assertNull(toast()); // an empty password sends nothing
        type(login, R.id.act_login_pass, "wrong1");
        click(login, R.id.act_login_btn);
        assertEquals(login.getString(R.string.WRONG_PASS_ERROR), toast());
        // The password field still holds wrong1. An unknown phone yields the account-not-exist
        // message instead of the wrong-password one.
        type(login, R.id.act_login_phone, "13900000009");
        click(login, R.id.act_login_btn);
        assertEquals(login.getString(R.string.ACCOUNT_NOT_EXIST_ERROR), toast());
        type(login, R.id.act_login_phone, PHONE);
        type(login, R.id.act_login_pass, "pw1234");
        click(login, R.id.act_login_btn);
        back(login, main);
        ctrl.pause().resume();
        idle();
        assertDrawerLoggedIn(main, true);
        assertEquals("Ann", text(main, R.id.drawer_header_name));
        assertEquals(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId(), ChatManager.getInstance().getClient().getClientId());

        ListView drawer = (ListView) main.findViewById(R.id.act_main_drawer);
        // The position counts the header row, so position 5 is the list item with id 4.
        drawer.performItemClick(null, 5, 4); // settings, under the header
        idle();
        Activity setting = next(main);
        click(setting, R.id.act_logout_btn);
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_logout_sure).performClick();
        idle();
        // Confirming the logout dialog finishes the settings screen.
        assertTrue(setting.isFinishing());
        ctrl.pause().resume();
        idle();
        // After resume, the session and IM client are gone, and the header shows logged out again.
        assertNull(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
        assertNull(ChatManager.getInstance().getClient());
        assertDrawerLoggedIn(main, false);
    }

    @Test
    public void findPasswordFromLoginSetsANewOne() throws Exception {
        signUp("pw1234");
        CloudApi.logOut(null);
        Activity login = Robolectric.buildActivity(ActLogin.class, new Intent("com.zenralia.login")).setup().get();
        // An unregistered number is typed so that find1 can be checked to open with it already
        // filled in.
        type(login, R.id.act_login_phone, "13900000009");
        click(login, R.id.act_login_findpass);
        Activity find1 = next(login);
        assertEquals("13900000009", text(find1, R.id.act_findpass1_phone));
        click(find1, R.id.act_findpass1_btn);
        assertEquals(find1.getString(R.string.ACCOUNT_NOT_EXIST_ERROR), toast());
        type(find1, R.id.act_findpass1_phone, PHONE);
        click(find1, R.id.act_findpass1_btn);
        Activity find2 = next(find1);
        type(find2, R.id.act_findpass2_code_et, sms(PHONE));
        // "short" has five characters and fails the format check.
        type(find2, R.id.act_findpass2_pass, "short");
        click(find2, R.id.act_findpass2_done);
        assertEquals(find2.getString(R.string.input_right_format_password), toast());
        String wrong = sms(PHONE).equals("000000") ? "111111" : "000000";
        type(find2, R.id.act_findpass2_code_et, wrong);
        type(find2, R.id.act_findpass2_pass, "fresh22");
        click(find2, R.id.act_findpass2_done);
        assertEquals(find2.getString(R.string.input_right_code), toast());
        // The correct code is sent, with fresh22 still in the password field.
        type(find2, R.id.act_findpass2_code_et, sms(PHONE));
        click(find2, R.id.act_findpass2_done);
        back(find2, find1);
        back(find1, login);
        // The login screen closes with RESULT_OK, and the reset leaves the user logged in.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(PHONE, ZenraliaUser.getCurrentUser(ZenraliaUser.class).getMobilePhoneNumber());
        // After the reset, the old password is refused with 210 and the new one logs in with 0.
        assertEquals(210, logIn("pw1234"));
        assertEquals(0, logIn("fresh22"));
    }

    @Test
    public void changePasswordInSettingsChecksTheOldOne() throws Exception {
        signUp("pw1234");
        Activity setting = Robolectric.buildActivity(ActSetting.class, new Intent("com.zenralia.setting")).setup().get();
        click(setting, R.id.act_setting_changepass);
        Activity change = next(setting);
        // Each row holds the old password, the new one, its repeat and the toast expected. The
        // first expected message is compared as a literal. Only the last row passes the local
        // checks, so the wrong old password is refused by the backend.
        String[][] cases = {
                { "pw1234", "pw1234", "pw1234", "新旧密码相同" },
                { "pw1234", "new123", "new124", change.getString(R.string.input_right_passw_same) },
                { "pw1234", "new12", "new12", change.getString(R.string.input_right_format_password) },
                { "wrong1", "new123", "new123", change.getString(R.string.WRONG_PASS_ERROR) } };
        for (String[] c : cases) {
            type(change, R.id.act_changepass_old_et, c[0]);
            type(change, R.id.act_changepass_new_et, c[1]);
            type(change, R.id.act_changepass_new_et2, c[2]);
            click(change, R.id.act_changepass_done);
            assertEquals(c[3], toast());
        }
        // The new fields still hold new123 from the last row; only the old password is corrected,
        // so this save succeeds.
        assertFalse(change.isFinishing());
        type(change, R.id.act_changepass_old_et, "pw1234");
        click(change, R.id.act_changepass_done);
        assertTrue(change.isFinishing());
        assertEquals(210, logIn("pw1234"));
        assertEquals(0, logIn("new123"));
    }

    /** The editor has refreshed the user when the server loses the account: its save fails. */
    private ZenraliaUser saveLostAfterRefresh(Class<? extends Activity> editor, int input, String text, int error)
            throws Exception {
        ZenraliaUser me = signUp("pw1234");
        Activity a = Robolectric.buildActivity(editor).setup().get();
        type(a, input, text);
        // The click happens before the delete, and the looper runs only afterwards, so the work
        // the click posted meets an account that is already gone.
        a.findViewById(R.id.view_title_right_tv).performClick();
        me.delete();
        idle();
        assertEquals(a.getString(error), toast());
        assertFalse(a.isFinishing());
        // Returns the signed-up user so that the caller can check that its field kept the stored
        // value.
        return me;
    }

    /** A change the server does not store is not returned: the editor shows the error and stays open. */
    @Test
    public void profileEditorsStayOpenWhenTheChangeIsNotStored() throws Exception {
        // the server loses the account between the refresh and the save: the user keeps the stored text
        assertEquals("hi", saveLostAfterRefresh(ActEditIntroduce.class, R.id.act_edit_introduce_et, "likes hills",
                R.string.RESET_INTRODUCE_FAIL).getMind());
        assertEquals("Ann", saveLostAfterRefresh(ActEditName.class, R.id.act_edit_name_et, "Bo",
                R.string.RESET_NAME_FAIL).getNickname());

        // Every editor below is built after the deletion, so its first refresh already fails.
        signUp("pw1234").delete(); // the server has lost the account: each refresh and save fails

        Activity birth = Robolectric.buildActivity(ActEditBirth.class).setup().get();
        click(birth, R.id.act_edit_birth_tv);
        pickDate(1995, 4, 6);
        click(birth, R.id.view_title_right_tv);
        assertEquals(birth.getString(R.string.RESET_BIRTH_FAIL), toast());
        assertFalse(birth.isFinishing());

        Activity intro = Robolectric.buildActivity(ActEditIntroduce.class).setup().get();
        type(intro, R.id.act_edit_introduce_et, "likes hills");
        click(intro, R.id.view_title_right_tv);
        assertEquals(intro.getString(R.string.RESET_INTRODUCE_FAIL), toast());
        assertFalse(intro.isFinishing());

        Activity name = Robolectric.buildActivity(ActEditName.class).setup().get();
        type(name, R.id.act_edit_name_et, "Bo");
        click(name, R.id.view_title_right_tv);
        assertEquals(name.getString(R.string.RESET_NAME_FAIL), toast());
        assertFalse(name.isFinishing());

        Activity sex = Robolectric.buildActivity(ActEditSex.class).setup().get();
        click(sex, R.id.act_edit_sex_female);
        click(sex, R.id.view_title_right_tv);
        // For the sex editor only staying open is checked; no toast text is compared.
        assertFalse(sex.isFinishing());
    }

    @Test
    public void editProfileFromOwnProfileSavesEachField() throws Exception {
        ZenraliaUser me = signUp("pw1234");
        // The user is cached under its object id, and the profile is opened with that same id.
        AppConfig.userEntityCache.put(me.getObjectId(), me);
        Activity profile = Robolectric.buildActivity(ActUserProfile.class,
                new Intent("com.zenralia.user_info").putExtra("userId", me.getObjectId())).setup().get();
        idle();
        click(profile, R.id.header_userinfo_edit);
        Activity edit = next(profile);

        click(edit, R.id.act_edit_profile_name_rl);
        Activity name = next(edit);
        type(name, R.id.act_edit_name_et, " ");
        click(name, R.id.view_title_right_tv);
        assertEquals(name.getString(R.string.input_right_name_length), toast());
        type(name, R.id.act_edit_name_et, "Bo");
        click(name, R.id.view_title_right_tv);
        back(name, edit);
        assertEquals("Bo", text(edit, R.id.act_edit_profile_name));

        click(edit, R.id.act_edit_profile_sex_rl);
        Activity sex = next(edit);
        click(sex, R.id.act_edit_sex_female);
        click(sex, R.id.view_title_right_tv);
        back(sex, edit);
        assertEquals(edit.getString(R.string.female), text(edit, R.id.act_edit_profile_sex));

        click(edit, R.id.act_edit_profile_birth_rl);
        Activity birth = next(edit);
        click(birth, R.id.act_edit_birth_tv);
        pickDate(1995, 4, 6);
        click(birth, R.id.view_title_right_tv);
        back(birth, edit);
        assertEquals("1995-05-06", text(edit, R.id.act_edit_profile_birth));

        click(edit, R.id.act_edit_profile_introduce_rl);
        Activity intro = next(edit);
        // new char[301] gives 301 NUL characters, each replaced by x. This text is refused with
        // the length toast, while the short text after it is accepted.
        type(intro, R.id.act_edit_introduce_et, new String(new char[301]).replace('\0', 'x'));
        click(intro, R.id.view_title_right_tv);
        assertEquals(intro.getString(R.string.input_edt_length), toast());
        type(intro, R.id.act_edit_introduce_et, "likes hills");
        click(intro, R.id.view_title_right_tv);
        back(intro, edit);
        assertEquals("likes hills", text(edit, R.id.act_edit_profile_mind));

        click(edit, R.id.act_edit_profile_avatar_rl);
        // Choosing the gallery means chooseAndCrop answers a request without EXTRA_OUTPUT, with
        // the picked file as data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the gallery
        chooseAndCrop(edit);
        // back() requires a finishing screen, and this editor has no done step, so it is finished
        // directly.
        edit.finish();
        back(edit, profile);

        out[0] = null;
        // The user is read back from the backend, so the assertions below check what was stored,
        // not the local object.
        CloudApi.getUser(me.getObjectId(), new com.avos.avoscloud.GetCallback<ZenraliaUser>() {
            @Override
            public void done(ZenraliaUser user, AVException e) {
                out[0] = user;
            }
        });
        idle();
        ZenraliaUser stored = (ZenraliaUser) out[0];
        assertEquals("Bo", stored.getNickname());
        assertEquals(1, stored.getSex());
        assertEquals("1995-05-06", TimeUtils.formatBirthDate(stored.getBirth()));
        assertEquals("likes hills", stored.getMind());
        String avatar = Uri.parse(stored.getAvatarUrl()).getPath();
        assertTrue(new File(avatar).length() > 0);
        assertEquals(avatar, avatarPath((SimpleDraweeView) profile.findViewById(R.id.header_userinfo_avatar)));
        assertEquals("Bo", text(profile, R.id.view_title_ll_tv));
        assertEquals("likes hills", text(profile, R.id.header_userinfo_signature));
    }

    /** Cancelling the camera from the avatar leaves nothing to crop. */
    @Test
    public void cancelledAvatarPhotoStartsNoCrop() throws Exception {
        Intent toStep3 = new Intent("com.zenralia.register3").putExtra("phone", "13900000003").putExtra("pass", "123456");
        Activity step3 = Robolectric.buildActivity(ActRegister3.class, toStep3).setup().get();
        click(step3, R.id.act_register3_top);
        ShadowActivity.IntentForResult camera = shadowOf(step3).getNextStartedActivityForResult();
        // The camera result is cancelled with null data, and peeking leaves the started queue
        // untouched while showing that no crop was started.
        shadowOf(step3).callOnActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(step3).peekNextStartedActivityForResult());
    }
}
