/*
 * Drives CloudApi's account, paging and follow calls end to end on the Robolectric main looper.
 * Every async callback writes its value into out[0] and its AVException into out[1], and idle()
 * must run before either slot is read. newPhone gives each account a fresh number so accounts
 * never collide. smsCode pulls the latest verification code for a phone from the "SMS" log tag.
 * signUp registers a user with password "secret1", and the tests then treat that user as the
 * current one.
 */
package com.zenralia.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zenralia.act.SocialJobsTest;
import com.zenralia.entity.Follower;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Register, log in, reset password and paging through CloudApi, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Added to the clock value so two numbers made within the same microsecond still differ.
     */
    private static int serial;
    /**
     * Shared result slots: index 0 holds a returned value and index 1 an error. They are never
     * reset, so each step overwrites them before they are read.
     */
    private final Object[] out = new Object[2];

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String newPhone() {
        // "139" followed by the value modulo 100,000,000, zero-padded to eight digits; for example
        // 1234567 gives 13901234567.
        return String.format("139%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
    }

    /** The code the SMS stand-in wrote to the log for this phone. */
    private static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMS")) {
            if (item.msg.contains(phone)) {
                // Takes the last six characters of a matching message. A later line for the same
                // phone overwrites an earlier one, so the newest code wins; the result is null if
                // nothing was logged.
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        return code;
    }

    private int code() {
        // 0 when no error was stored, otherwise the stored AVException's code.
        return out[1] == null ? 0 : ((AVException) out[1]).getCode();
    }

    private RequestMobileCodeCallback requestCallback() {
        return new RequestMobileCodeCallback() {
            @Override
            public void done(AVException e) {
                out[1] = e;
            }
        };
    }

    private AVMobilePhoneVerifyCallback verifyCallback() {
        return new AVMobilePhoneVerifyCallback() {
            @Override
            public void done(AVException e) {
                out[1] = e;
            }
        };
    }

    private LogInCallback<ZenraliaUser> logInCallback() {
        return new LogInCallback<ZenraliaUser>() {
            @Override
            public void done(ZenraliaUser user, AVException e) {
                out[0] = user;
                out[1] = e;
            }
        };
    }

    private String signUp(String name) {
        String phone = newPhone();
        CloudApi.signUp(name, phone, "secret1", 1, "hello", null, new Date(0), new SignUpCallback() {
            @Override
            public void done(AVException e) {
                out[1] = e;
            }
        });
        idle();
        // A helper sign-up must succeed, and the caller then reads the new user as the current
        // one.
        assertNull(out[1]);
        return phone;
    }

    @Test
    public void registerByCodeThenLogInAndStayLoggedIn() {
        String phone = newPhone();
        CloudApi.requestRegisterCode(phone, requestCallback());
        idle();
        assertNull(out[1]);
        CloudApi.verifySmsCode(smsCode(phone), phone, verifyCallback());
        idle();
        assertNull(out[1]);
        CloudApi.signUp("Ann", phone, "pw1234", 1, "hi", null, new Date(0), new SignUpCallback() {
            @Override
            public void done(AVException e) {
                out[1] = e;
            }
        });
        idle();
        assertNull(out[1]);
        // The id is kept to prove that a later phone login returns this same account.
        String id = ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId();

        CloudApi.requestRegisterCode(phone, requestCallback());
        idle();
        assertEquals(1, code()); // the phone is taken now

        CloudApi.logOut(new SaveCallback() {
            @Override
            public void done(AVException e) {
                // A marker value, since a null error alone cannot show that the callback ran at
                // all.
                out[0] = "logged out";
                out[1] = e;
            }
        });
        idle();
        assertEquals("logged out", out[0]);
        assertNull(ZenraliaUser.getCurrentUser(ZenraliaUser.class));
        CloudApi.logInByPhone(phone, "pw1234", logInCallback());
        idle();
        assertNull(out[1]);
        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        assertEquals(id, ((ZenraliaUser) out[0]).getObjectId());
        assertEquals("Ann", me.getNickname());
        // Repeated getCurrentUser calls return the very same instance.
        assertSame(me, ZenraliaUser.getCurrentUser(ZenraliaUser.class));

        // a new process: the persisted user is the current user again
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), "id", "key");
        // After re-initialising, the restored user keeps its object id and the sex value 1 given
        // at sign-up.
        assertEquals(id, AVUser.getCurrentUser(ZenraliaUser.class).getObjectId());
        assertEquals(1, AVUser.getCurrentUser(ZenraliaUser.class).getSex());
    }

    /** The password the current user's newest Password row holds. */
    private String storedPassword() {
        AVQuery<AVObject> query = new AVQuery<>("Password");
        query.whereEqualTo("user", ZenraliaUser.getCurrentUser(ZenraliaUser.class));
        // Highest mjId first, so the callback's list.get(0) is the newest Password row.
        query.orderByDescending("mjId");
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                out[0] = list.get(0).getString("password");
            }
        });
        idle();
        return (String) out[0];
    }

    @Test
    public void logInAndSmsErrorsCarryTheCodesScreensRead() {
        String phone = signUp("Bea");
        // The stored row must not contain the plain password text.
        assertFalse(storedPassword().contains("secret1"));
        // Logs out without a callback so the following logins start with no current user.
        CloudApi.logOut(null);
        CloudApi.logInByPhone(phone, "wrong", logInCallback());
        idle();
        // The two login failures differ by code: 210 for a wrong password on a known phone, 213
        // for a phone with no account.
        assertEquals(210, code());
        CloudApi.logInByPhone(newPhone(), "secret1", logInCallback());
        idle();
        assertEquals(213, code());

        String other = newPhone();
        CloudApi.requestRegisterCode(other, requestCallback());
        idle();
        // Picks a code that is certain to differ from the one sent, so verification must fail; the
        // expected code is 603.
        String wrong = smsCode(other).equals("000000") ? "111111" : "000000";
        CloudApi.verifySmsCode(wrong, other, verifyCallback());
        idle();
        assertEquals(603, code());

        // reset by SMS code, then the new password logs in
        CloudApi.requestResetCode(phone, requestCallback());
        idle();
        CloudApi.resetPassword(phone, smsCode(phone), "fresh22", new UpdatePasswordCallback() {
            @Override
            public void done(AVException e) {
                out[1] = e;
            }
        });
        idle();
        assertNull(out[1]);
        // The reset writes a newer Password row, and that row also lacks the plain new password.
        assertFalse(storedPassword().contains("fresh22"));
        CloudApi.logOut(null);
        CloudApi.logInByPhone(phone, "fresh22", logInCallback());
        idle();
        assertNull(out[1]);
    }

    @Test
    public void userPhotosPageNewestFirstByMjId() {
        signUp("Cid");
        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        // Two more than a page, so the first request fills a page and the second returns exactly
        // 2.
        for (int i = 0; i < CloudApi.PAGE_SIZE + 2; i++) {
            Photo photo = new Photo();
            photo.setUser(me);
            photo.setContent("p" + i);
            CloudApi.publishPhoto(photo, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    assertNull(e);
                }
            });
        }
        // One idle completes every save queued by the loop.
        idle();
        final List<Photo> all = new ArrayList<>();
        FindCallback<Photo> collect = new FindCallback<Photo>() {
            @Override
            public void done(List<Photo> list, AVException e) {
                assertNull(e);
                out[0] = list.size();
                all.addAll(list);
            }
        };
        CloudApi.getUserPhotos(me, 0, collect);
        idle();
        assertEquals(CloudApi.PAGE_SIZE, out[0]);
        // The oldest photo's mjId from the first page serves as the cursor for the next, older
        // page; 0 asks for the newest.
        CloudApi.getUserPhotos(me, all.get(all.size() - 1).getMjId(), collect);
        idle();
        assertEquals(2, out[0]);
        for (int i = 1; i < all.size(); i++) {
            assertTrue(all.get(i).getMjId() < all.get(i - 1).getMjId());
        }
        // p0 was saved first, so in newest-first order it comes last.
        assertEquals("p0", all.get(all.size() - 1).getContent());
        // A freshly published photo has stat 0.
        assertEquals(0, all.get(0).getStat());

        // updating the first match of a query that matches nothing reports it
        Map<String, Object> none = new HashMap<>();
        none.put("content", "no such photo");
        // The same map is used as both filter and fields. Since nothing matches, the callback gets
        // OBJECT_NOT_FOUND rather than a silent success.
        CloudHelper.updateFirstMatch("Photo", none, none, new SaveCallback() {
            @Override
            public void done(AVException e) {
                out[1] = e;
            }
        });
        idle();
        assertEquals(AVException.OBJECT_NOT_FOUND, code());
    }


    @Test
    public void followRowsGiveRelationsAndFollowerLists() {
        String annPhone = signUp("Ann");
        String ann = ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId();
        signUp("Bob");
        ZenraliaUser bob = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        // The second, current user follows the first, so the relation read from the current side
        // is 1.
        CloudApi.follow(ann, null);
        idle();
        assertEquals(1, SocialJobsTest.relationTo(ann));
        CloudApi.logInByPhone(annPhone, "secret1", logInCallback());
        idle();
        CloudApi.follow(bob.getObjectId(), null);
        idle();
        // The follow now runs both ways, so the relation reads 3. After the unfollow below it
        // reads 2, with only the other user still following. In these tests 1 means following, 2
        // means followed by, and 3 means both.
        assertEquals(3, SocialJobsTest.relationTo(bob.getObjectId()));
        CloudApi.getFollowers(ZenraliaUser.getCurrentUser(ZenraliaUser.class), 0, new FindCallback<Follower>() {
            @Override
            public void done(List<Follower> list, AVException e) {
                // The only follower is the second user, who followed earlier.
                out[0] = list.get(0).getFollower().getNickname();
            }
        });
        idle();
        assertEquals("Bob", out[0]);
        CloudApi.unfollow(bob.getObjectId(), null);
        idle();
        assertEquals(2, SocialJobsTest.relationTo(bob.getObjectId()));
    }
}
