/*
 * Wraps the cloud SDK and the CloudHelper query layer into static calls for accounts, the follow
 * graph, photos, likes, comments, notices, pushes and device reports; every call is asynchronous
 * and hands its result to a caller-supplied callback. Many operations chain follow-up work after
 * the callback: a successful save typically triggers counter updates through operateCount, a
 * notice record, and then a push to the recipient's installations. The logged-in user returned by
 * getCurrentUser is the shared state most calls read, so most methods assume someone is logged in.
 * buildAcl, buildNotify and hashPassword are the private helpers the public flows reuse.
 */
package com.zenralia.cloud;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVACL;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetFileCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.zenralia.entity.Complaint;
import com.zenralia.entity.ChatStatus;
import com.zenralia.entity.Comment;
import com.zenralia.entity.DeviceInfo;
import com.zenralia.entity.Feedback;
import com.zenralia.entity.Followee;
import com.zenralia.entity.Follower;
import com.zenralia.entity.AppVersion;
import com.zenralia.entity.Notice;
import com.zenralia.entity.PasswordRecord;
import com.zenralia.entity.Photo;
import com.zenralia.entity.ZenraliaUser;
import com.zenralia.entity.UserPhoto;
import com.zenralia.listener.IntErrorCallback;
import com.zenralia.util.AppPreferences;
import com.zenralia.util.AppUtils;
import com.zenralia.util.ScreenUtils;
import com.zenralia.util.TimeUtils;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Stateless facade; all members are static and cached state lives in the SDK's current user and in
 * AppPreferences.
 */
public class CloudApi {
    /**
     * Page length for the paged list queries, passed where CloudHelper takes a count after the
     * start id.
     */
    public static final int PAGE_SIZE = 24;
    /**
     * Count passed when the caller wants at most one row, such as a device lookup or a chat status
     * lookup.
     */
    public static final int SINGLE_RESULT = 1;
    /**
     * Relation codes delivered by loadRelation; codes 1 to 3 are set as literals there and
     * described in its comment.
     */
    public static final int RELATION_SELF = -1;
    public static final int RELATION_NONE = 0;
    /**
     * Bit flags tested against the recipient's notifyOff mask in pushNotify; each is a distinct
     * power of two so several can be combined, e.g. 1|4 = 5 mutes follow and comment pushes
     * together.
     */
    public static final int NOTIFY_FLAG_FOLLOW = 1;
    public static final int NOTIFY_FLAG_PHOTO = 2;
    public static final int NOTIFY_FLAG_COMMENT = 4;
    public static final int NOTIFY_FLAG_REPLY = 8;
    public static final int NOTIFY_FLAG_EXTRA = 16;
    /**
     * Marker for an unset preference; getNewUsers replaces it with a default gender.
     */
    public static final int NO_VALUE = -1;

    /**
     * Refuses to send a registration code for a phone that already belongs to a user by counting
     * _User rows with that number first.
     */
    public static void requestRegisterCode(final String phone, final RequestMobileCodeCallback callback) {
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("mobilePhoneNumber", phone);
        CloudHelper.countObjects("_User", para, 0, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // A count error leaves i at whatever the helper reports; only a positive count
                // blocks the SMS, so a failed count still falls through to the request.
                if (i > 0) {
                    if (callback != null) {
                        // Synthetic error with code 1, so the caller handles "already registered"
                        // through the same error path as SDK failures.
                        callback.done(new AVException(1, "用户已存在"));
                    }
                } else {
                    AVOSCloud.requestSMSCodeInBackground(phone, "Register", null, callback);
                }
            }
        });
    }

    public static void requestResetCode(String phone, RequestMobileCodeCallback callback) {
        ZenraliaUser.requestPasswordResetBySmsCodeInBackground(phone, callback);
    }

    public static void verifySmsCode(String verifyCode, String phone, AVMobilePhoneVerifyCallback callback) {
        AVOSCloud.verifySMSCodeInBackground(verifyCode, phone, callback);
    }

    public static void verifyPhone(String verifyCode, AVMobilePhoneVerifyCallback callback) {
        ZenraliaUser.verifyMobilePhoneInBackground(verifyCode, callback);
    }

    /**
     * Signs up, then runs several fire-and-forget follow-ups: the ACL update, the password-hash
     * record, the avatar upload and the installation binding. The caller's callback fires before
     * any of them, so their failures never reach the caller.
     */
    public static void signUp(final String name, final String phone, final String passWord, int sex, String mind, final AVFile avatar, final Date birth, final SignUpCallback callback) {
        ZenraliaUser user = new ZenraliaUser();
        user.setMobilePhoneNumber(phone);
        user.setPassword(passWord);
        // Makes the login name unique by appending the current millis in hex, e.g. name "amy" at
        // 1000000 ms gives "amy_f4240"; the readable name goes into nickname instead.
        String userName = name + "_" + Long.toHexString(TimeUtils.getCurrentTimeMillis());
        user.setUsername(userName);
        user.setNickname(name);
        user.setSex(sex);
        user.setBirth(birth);
        user.setMind(mind);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(AVException e) {
                // Called first, so the UI proceeds as soon as the account exists, even while the
                // follow-up saves are still running.
                callback.done(e);
                if (e == null) {
                    // Re-reads the cached current user that the SDK set during sign-up, since the
                    // ACL needs the saved user's identity.
                    ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                    user.setACL(buildAcl());
                    user.saveInBackground(); //为简便，对注册登陆成功则不保存错误情况
                    //保存password的加盐散列到我的私有数据
                    PasswordRecord pass = new PasswordRecord();
                    pass.setUser(user);
                    pass.setPassword(hashPassword(passWord));
                    AVACL acl = buildAcl();
                    // buildAcl grants public read by default; turning it off leaves the record
                    // readable and writable only by the owner.
                    acl.setPublicReadAccess(false);
                    CloudHelper.saveObject(pass, acl, null);

                    // The avatar is linked to the user only after the file upload succeeds, and is
                    // saved with a second user save.
                    CloudApi.uploadFile(avatar, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                user.setAvatar(avatar);
                                user.saveInBackground();
                            }
                        }
                    }, null);
                    CloudApi.bindInstallation(user, null);
                }

            }
        });
    }

    /**
     * Wraps the SDK phone login so that, when the user has an avatar, the callback waits until the
     * avatar file metadata is fetched and placed on the cached user.
     */
    public static void logInByPhone(final String phone, final String password, final LogInCallback<ZenraliaUser> callback) {
        ZenraliaUser.loginByMobilePhoneNumberInBackground(phone, password, new LogInCallback<ZenraliaUser>() {
            @Override
            public void done(ZenraliaUser mUser, AVException e) {
                onLoggedIn(mUser, e);
            }

            public void onLoggedIn(final ZenraliaUser loggedUser, final AVException error) {

                // Only this branch, taken after a successful login with an avatar, binds the push
                // installation to the user; otherwise the SDK result is passed through unchanged.
                if (error == null && loggedUser.getAvatarFile() != null) {
                    String aid = loggedUser.getAvatarFile().getObjectId();
                    CloudApi.getFileById(aid, new GetFileCallback<AVFile>() {
                        @Override
                        public void done(AVFile avFile, AVException e) {
                            // A failed avatar fetch still completes the login: the callback always
                            // receives the logged-in user and a null error here.
                            if (avFile != null) {
                                ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                                user.setAvatar(avFile);
                                // Persists the updated user as the SDK's cached current user, so
                                // later getCurrentUser calls see the resolved avatar file.
                                ZenraliaUser.changeCurrentUser(user, true);
                            }
                            if (callback != null) {
                                callback.done(loggedUser, null);
                            }
                        }
                    });
                    // Runs alongside the avatar fetch, not after it; the binding result is
                    // ignored.
                    CloudApi.bindInstallation(ZenraliaUser.getCurrentUser(ZenraliaUser.class), null);
                } else if (callback != null) {
                    callback.done(loggedUser, error);
                }
            }
        }, ZenraliaUser.class);

    }

    /**
     * Detaches the user from this device's installation before the session is dropped, so pushes
     * for the account stop reaching this device; the save runs in the background while logOut
     * proceeds at once.
     */
    public static void logOut(SaveCallback callback) {
        CloudApi.bindInstallation(null, callback);
        ZenraliaUser.logOut();
    }

    /**
     * Resets the password by SMS code and then logs in again with the new password to refresh the
     * cached session before storing a new password hash.
     */
    public static void resetPassword(final String phone, String smsCode, final String newPassword, final UpdatePasswordCallback callback) {
        ZenraliaUser.resetPasswordBySmsCodeInBackground(smsCode, newPassword, new com.avos.avoscloud.UpdatePasswordCallback() {
            @Override
            public void done(final AVException e) {
                if (e != null) {
                    // A reset failure ends here; no login is attempted.
                    callback.done(e);
                } else {
                    //登陆刷新缓存，保存密码
                    CloudApi.logInByPhone(phone, newPassword, new com.avos.avoscloud.LogInCallback() {
                        @Override
                        public void done(AVUser user, AVException error) {
                            onLoggedIn((ZenraliaUser) user, error);
                        }

                        public void onLoggedIn(final ZenraliaUser loggedUser, final AVException error) {
                            // Reports the reset outcome (e, null in this branch), not the outcome
                            // of the follow-up login; the hash record is saved only when that
                            // login succeeded.
                            callback.done(e);
                            if (error == null) {
                                //保存password的加盐散列到我的私有数据
                                PasswordRecord pass = new PasswordRecord();
                                // A bare user carrying only the object id is used as the record's
                                // pointer rather than the full cached user object.
                                ZenraliaUser u = new ZenraliaUser();
                                u.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
                                pass.setUser(u);
                                pass.setPassword(hashPassword(newPassword));
                                AVACL acl = buildAcl();
                                acl.setPublicReadAccess(false);
                                CloudHelper.saveObject(pass, acl, null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes the password with the old one as proof, reports the result, then re-logs in and
     * stores a fresh hash; the login and the hash save are both started without waiting on each
     * other.
     */
    public static void changePassword(final ZenraliaUser u, final String oldPassword, final String newPassword, final UpdatePasswordCallback callback) {
        u.updatePasswordInBackground(oldPassword, newPassword, new com.avos.avoscloud.UpdatePasswordCallback() {
            @Override
            public void done(final AVException e) {
                callback.done(e);
                if (e == null) {
                    String phone = ZenraliaUser.getCurrentUser(ZenraliaUser.class).getMobilePhoneNumber();
                    // Null callback: the re-login result is not observed, and the phone number is
                    // read from the cached user before that login replaces it.
                    CloudApi.logInByPhone(phone, newPassword, null);
                    //保存password的加盐散列到我的私有数据
                    PasswordRecord pass = new PasswordRecord();
                    ZenraliaUser u = new ZenraliaUser();
                    u.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
                    pass.setUser(u);
                    pass.setPassword(hashPassword(newPassword));
                    AVACL acl = buildAcl();
                    acl.setPublicReadAccess(false);
                    CloudHelper.saveObject(pass, acl, null);
                }
            }
        });
    }

    /**
     * Fetches a user with the avatar pointer expanded, then annotates it with the relation to the
     * current user before calling back.
     */
    public static void getUser(String id, final GetCallback<ZenraliaUser> callback) {
        AVQuery<ZenraliaUser> query = ZenraliaUser.getUserQuery(ZenraliaUser.class);
        query.include("avatar");
        query.getInBackground(id, new GetCallback<ZenraliaUser>() {
            @Override
            public void done(ZenraliaUser user, AVException e) {
                onFetched(user, e);
            }

            public void onFetched(final ZenraliaUser user, final AVException error) {
                if (error == null && user != null) {
                    // The relation lookup's own error is dropped; the callback receives the fetch
                    // error (null here) together with whatever relation was computed.
                    CloudApi.loadRelation(user, new IntErrorCallback() {
                        @Override
                        public void onResult(int relation, AVException e) {
                            user.setRelation(relation);
                            callback.done(user, error);
                        }
                    });
                } else {
                    callback.done(user, error);
                }
            }
        });

    }

    /**
     * Server-side function call; the shape of the result is defined by the cloud function, hence
     * the wildcard callback type.
     */
    public static void getUserDetail(String id, FunctionCallback<?> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("user_id", id);
        CloudHelper.callFunction("get_user_detail", para, callback);
    }

    /**
     * Queries Photo rows owned by the current user with stat 0 (live), passing start 0 and
     * SINGLE_RESULT as the count; the pointer-only user keeps the query on the object id.
     */
    public static void getMyPhotos(FindCallback<com.zenralia.entity.Photo> callback) {
        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        String id = me.getObjectId();
        Map<String, Object> para = new HashMap<>();
        ZenraliaUser u = new ZenraliaUser();
        u.setObjectId(id);
        para.put("user", u);
        para.put("stat", 0);
        CloudHelper.findObjects("Photo", para, null, 0, SINGLE_RESULT, callback);
    }

    // 关系值：-1 自己，0 无关系，1 已关注，2 被关注，3 互相关注
    private static void loadRelation(final ZenraliaUser user, final IntErrorCallback relationCallback) {
        // Without a logged-in user, reports RELATION_NONE with error code 10006 and skips both
        // queries.
        final ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (me == null) {
            relationCallback.onResult(RELATION_NONE, new AVException(10006, "未登录"));
            return;
        }
        if (me.equals(user)) {
            relationCallback.onResult(RELATION_SELF, null);
            return;
        }
        // The same map is reused for both counts: the first query keys on follower=user, the
        // second swaps that key for followee=user, while user=me stays in place.
        final Map<String, Object> para = new HashMap<>();
        para.put("follower", user);
        para.put("user", me);
        CloudHelper.countObjects("_Follower", para, 0, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // A _Follower row with user=me and follower=user means the other user follows me,
                // recorded as 2.
                if (i > 0) {
                    user.setRelation(2);
                }
                para.remove("follower");
                para.put("followee", user);
                CloudHelper.countObjects("_Followee", para, 0, new CountCallback() {
                    @Override
                    public void done(int i, AVException e) {
                        if (i > 0) {
                            if (user.getRelation() == 2) {
                                user.setRelation(3);
                            } else {
                                user.setRelation(1);
                            }
                        }
                        // The result is read back from the user object, which this method mutates;
                        // an error from the first count is not passed on, only the second one's.
                        relationCallback.onResult(user.getRelation(), e);
                    }
                });
            }
        });
    }

    /**
     * Lists the photos a user acted on from User2photo, expanding the photo, its picture, its
     * owner and the owner's avatar. The user match, action 1 and grade 10 are passed as separate
     * condition maps and action 0 as the exclusion map; how findOr combines them is decided in
     * CloudHelper.
     */
    public static void getUserLikedPhotos(ZenraliaUser user, long startId, FindCallback<UserPhoto> callback) {
        Map<String, Object> nonActions = new HashMap<>();//过滤0

        nonActions.put("action", 0);
        Map<String, Object> likes = new HashMap<>();
        Map<String, Object> shareLikes = new HashMap<>();
        Map<String, Object> notLikes = new HashMap<>();
        likes.put("user", user);
        shareLikes.put("action", 1);
        notLikes.put("grade", 10);
        String[] include = new String[]{"photo", "photo.picture", "photo.user", "photo.user.avatar"};
        CloudHelper.findOr("User2photo", likes, shareLikes, notLikes, nonActions, include, startId, PAGE_SIZE, callback);
    }

    /**
     * Does nothing, and never calls back, when no one is logged in.
     */
    public static void follow(final String userObjectId, final FollowCallback<AVObject> callback) {
        final ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (user != null) {
            user.followInBackground(userObjectId, new FollowCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (callback != null) {
                        callback.done(avObject, e);
                    }
                    if (e == null) {
                        // Counter updates run only after the follow succeeded: the target gains a
                        // fan and the current user a follow, both as server-side increments.
                        CloudHelper.operateCount("_User", userObjectId, "fans", 1, null);
                        CloudHelper.operateCount("_User", user.getObjectId(), "follows", 1, null);
                        ZenraliaUser followee = new ZenraliaUser();
                        followee.setObjectId(userObjectId);
                        // Follow notices carry no photo and empty content; sendNotify then pushes
                        // a follow message.
                        Notice notify = buildNotify(followee, Notice.TYPE_FOLLOW, null, "");
                        CloudApi.sendNotify(notify, null);
                    }
                }
            });
        }
    }

    /**
     * Mirror of follow: decrements the same two counters on success, but sends no notice.
     */
    public static void unfollow(final String userObjectId, final FollowCallback<AVObject> callback) {
        final ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (user != null) {
            user.unfollowInBackground(userObjectId, new FollowCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (callback != null) {
                        callback.done(avObject, e);
                    }
                    if (e == null) {
                        CloudHelper.operateCount("_User", userObjectId, "fans", -1, null);
                        CloudHelper.operateCount("_User", user.getObjectId(), "follows", -1, null);
                    }
                }
            });
        }
    }

    public static void getRecommendUsers(int recommendCount, FunctionCallback<?> callback) {
        Map<String, Object> para = new HashMap<>();
        double la = AppPreferences.getLatitude();
        double lo = AppPreferences.getLongitude();
        // A coordinate of exactly 0 is treated as unknown and omitted, leaving the server function
        // to fall back; a non-positive count is omitted the same way.
        if (la != 0) {
            para.put("latitude", la);
        }
        if (lo != 0) {
            para.put("longitude", lo);
        }
        if (recommendCount > 0) {
            para.put("count", recommendCount);
        }
        CloudHelper.callFunction("get_recommend_user_list", para, callback);
    }

    public static void getFollowers(ZenraliaUser user, long startId, FindCallback<Follower> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("user", user);
        String[] include = new String[]{"follower", "follower.avatar"};
        CloudHelper.findObjects("_Follower", para, include, startId, PAGE_SIZE, callback);
    }

    public static void getFollowees(ZenraliaUser user, long startId, FindCallback<Followee> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("user", user);
        String[] include = new String[]{"followee", "followee.avatar"};
        CloudHelper.findObjects("_Followee", para, include, startId, PAGE_SIZE, callback);
    }

    /**
     * Loads the current user's notices page with the sender, the target photo and the photo owner
     * expanded, then advances the read marker locally and on the server.
     */
    public static void getNotifies(long startId, final FindCallback<Notice> callback) {
        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        ZenraliaUser user = new ZenraliaUser();
        user.setObjectId(me.getObjectId());
        Map<String, Object> para = new HashMap<>();
        para.put("userTo", user);
        String[] include = new String[]{"userFrom", "userFrom.avatar", "target", "target.picture", "target.user", "target.user.avatar"};
        CloudHelper.findObjects("Notify", para, include, startId, PAGE_SIZE, new FindCallback<com.zenralia.entity.Notice>() {
            @Override
            public void done(List<com.zenralia.entity.Notice> list, AVException e) {
                // The caller gets the page before the marker bookkeeping runs.
                callback.done(list, e);
                if (e == null && list != null && list.size() != 0) {
                    // The first item's id is taken as the newest on the page. The marker only
                    // moves forward: with a stored value of 120, a page starting at 150 sets both
                    // copies to 150, while an older page starting at 90 changes nothing.
                    long lMjId = list.get(0).getMjId();
                    long localMjId = AppPreferences.getLastReadNotifyId();
                    if (lMjId > localMjId) {
                        //更新本地值
                        AppPreferences.setLastReadNotifyId(lMjId);
                        //更新服务端值
                        Map<String, Object> para = new HashMap<>();
                        para.put("notify_id", lMjId);
                        CloudHelper.callFunction("update_last_read_notify", para, null);
                    }
                }
            }
        });
    }

    /**
     * Counts the current user's notices, passing the stored last-read id where other count calls
     * pass 0, so the result depends on the notices after that marker.
     */
    public static void countUnreadNotifies(CountCallback callback) {
        ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        Map<String, Object> para = new HashMap<>();
        para.put("userTo", user);
        CloudHelper.countObjects("Notify", para, AppPreferences.getLastReadNotifyId(), callback);
    }

    public static void submitFeedback(Feedback feedback, SaveCallback callback) {
        // Feedback is written with public read plus write access for the current user.
        CloudHelper.saveObject(feedback, buildAcl(ZenraliaUser.getCurrentUser(ZenraliaUser.class)), callback);
    }

    public static void submitComplaint(Complaint complain, SaveCallback callback) {
        CloudHelper.saveObject(complain, buildAcl(), callback);
    }

    //获取feeds
    public static <T> void getFeed(FunctionCallback<T> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("latitude", AppPreferences.getLatitude());
        para.put("longitude", AppPreferences.getLongitude());
        CloudHelper.callFunction("get_feed", para, callback);
    }

    public static <T> void getCityList(FunctionCallback<T> callback) {
        CloudHelper.callFunction("city_list", null, callback);
    }

    public static <T> void getNearRankAdcode(FunctionCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", AppPreferences.getLatitude());
        params.put("longitude", AppPreferences.getLongitude());
        CloudHelper.callFunction("near_rank_adcode", params, callback);
    }

    /**
     * Rank filters (sex and time window) come from stored preferences, so changing them there
     * changes every later rank request.
     */
    public static <T> void getRankList(int adcode, FunctionCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", AppPreferences.getLatitude());
        params.put("longitude", AppPreferences.getLongitude());
        params.put("sex", AppPreferences.getRankSex());
        params.put("time_limit", AppPreferences.getRankTime());
        params.put("adcode", adcode);
        CloudHelper.callFunction("rank_list", params, callback);
    }

    public static <T> void getPhotoRankInfo(String photoId, FunctionCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("photo_id", photoId);
        CloudHelper.callFunction("photo_rank_info", params, callback);
    }

    /**
     * Pagination cursor for the followee feed: the last seen item's id and its happened-at time
     * from the previous page.
     */
    public static <T> void getFolloweeFeed(String uId, int lastMjId, long happenedAt, FunctionCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("last_mj_id", lastMjId);
        params.put("last_happened_at", happenedAt);
        params.put("user_id", uId);
        CloudHelper.callFunction("followee_feed", params, callback);
    }

    /**
     * Batch fetch by objectId with the picture and owner pointers expanded; the order of the
     * result is decided by the query, not by ids.
     */
    public static <T extends AVObject> void getPhotosByIds(List<String> ids, FindCallback<T> callback) {
        String[] relations = new String[]{"picture", "user", "user.avatar"};
        CloudHelper.findContainedIn("Photo", "objectId", ids, relations, callback);
    }

    public static void getRecommendPhotos(FindCallback<Photo> callback) {
        String[] include = new String[]{"picture", "user", "user.avatar"};
        Map<String, Object> para = new HashMap<>();
        para.put("stat", 0); //正常使用状态的
        // Start 0 and count 3: only the first three live photos in the helper's default order.
        CloudHelper.findObjects("Photo", para, include, 0, 3, callback);
    }

    public static <T> void getNewUsers(FunctionCallback<T> callback) {
        // An unset preference falls back to gender 2; the request needs a logged-in user because
        // it reads the current user's id.
        int gender = AppPreferences.getFreshSelector();
        if (gender == NO_VALUE) {
            gender = 2;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", AppPreferences.getLatitude());
        params.put("longitude", AppPreferences.getLongitude());
        params.put("limit", 60);
        params.put("gender", gender);
        params.put("user_id", ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
        CloudHelper.callFunction("get_new", params, callback);
    }

    /**
     * Also asks the function to include photo lists with the scope result.
     */
    public static <T> void getBeautyScope(FunctionCallback<T> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("latitude", AppPreferences.getLatitude());
        params.put("longitude", AppPreferences.getLongitude());
        params.put("show_photo_list", true);
        CloudHelper.callFunction("beauty_scope", params, callback);
    }

    public static void uploadFile(AVFile file, SaveCallback sCallback, ProgressCallback pCallback) {
        CloudHelper.uploadFile(file, sCallback, pCallback);
    }

    public static void getFileById(String id, GetFileCallback<AVFile> callback) {
        AVFile.withObjectIdInBackground(id, callback);
    }


    /**
     * Publishes a photo and, on success, bumps the photo count both on the cached user (persisted
     * locally) and on the server, so the profile shows the new count without a refetch.
     */
    public static void publishPhoto(final com.zenralia.entity.Photo photo, final SaveCallback callback) {
        CloudHelper.saveObject(photo, buildAcl(), new SaveCallback() {
            @Override
            public void done(AVException e) {
                // Called before the counter updates, which run fire-and-forget.
                callback.done(e);
                if (e == null) { //更新用户photo记录
                    ZenraliaUser user = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
                    user.setPhotos(user.getPhotos() + 1);
                    ZenraliaUser.changeCurrentUser(user, true);
                    CloudHelper.operateCount("_User", user.getObjectId(), "photos", 1, null);
                }
            }
        });
    }

    public static void updateScore(String photoId, FunctionCallback<HashMap<String, Object>> callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("photo_id", photoId);
        CloudHelper.callFunction("update_score", param, callback);
    }

    /**
     * Soft-deletes a photo by marking stat 1 and zeroing its counters, then hard-deletes its
     * User2photo and Notify rows, decrements the owner's photo count and asks the server to
     * recompute the score. A null photo or one without an id does nothing and never calls back.
     */
    public static void deletePhoto(final Photo photo, final SaveCallback callback) {
        if (!(photo == null || TextUtils.isEmpty(photo.getObjectId()))) {
            Map<String, Object> para0 = new HashMap<>();
            para0.put("stat", 1);//更新照片状态
            para0.put("countLikes", 0);
            para0.put("countNotLikes", 0);
            para0.put("countShares", 0);
            CloudHelper.updateObject("Photo", photo.getObjectId(), para0, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    callback.done(e);
                    if (e == null) {
                        //删除Photo关联的永久记录
                        Map<String, Object> para1 = new HashMap<>();
                        // A pointer-only photo keeps the delete filters matching on the id.
                        com.zenralia.entity.Photo mjp = new com.zenralia.entity.Photo();
                        mjp.setObjectId(photo.getObjectId());
                        para1.put("photo", mjp);
                        CloudHelper.deleteMatching("User2photo", para1, null);
                        para1.clear();
                        para1.put("target", mjp);
                        CloudHelper.deleteMatching("Notify", para1, null);
                        if (e == null) { //更新用户Photos数量
                            // Reads the owner from the passed photo, so the photo must carry its
                            // user pointer.
                            CloudHelper.operateCount("_User", photo.getUser().getObjectId(), "photos", -1, null);
                        }
                        updateScore(photo.getObjectId(), null);
                    }
                }
            });
        }
    }

    public static void getPhoto(String id, GetCallback<Photo> callback) {
        // The include string expands the owner, the owner's avatar and the picture file in one
        // fetch.
        CloudHelper.getObject("Photo", id, "user,user.avatar,picture", callback);
    }

    /**
     * Like, dislike and cancel all go through cloud functions, so counters and records are updated
     * server-side, not here.
     */
    public static void likePhoto(final String photoId, final FunctionCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("photo_id", photoId);
        CloudHelper.callFunction("post_like", params, callback);
    }

    public static void dislikePhoto(final String photoId, final FunctionCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("photo_id", photoId);
        CloudHelper.callFunction("post_notLike", params, callback);
    }

    public static void cancelLike(final String photoId, final FunctionCallback<Object> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("photo_id", photoId);
        CloudHelper.callFunction("delete_like", params, callback);
    }

    /**
     * Same User2photo condition layout as getUserLikedPhotos, but matched on the photo and
     * expanding the acting user and avatar.
     */
    public static void getPhotoLikers(String id, long startId, FindCallback<UserPhoto> callback) {
        Photo photo = new Photo();
        photo.setObjectId(id);
        Map<String, Object> nonActions = new HashMap<>();//过滤0
        nonActions.put("action", 0);
        Map<String, Object> likes = new HashMap<>();
        Map<String, Object> shareLikes = new HashMap<>();
        Map<String, Object> notLikes = new HashMap<>();
        likes.put("photo", photo);
        shareLikes.put("action", 1);
        notLikes.put("grade", 10);
        String[] include = new String[]{"user", "user.avatar"};
        CloudHelper.findOr("User2photo", likes, shareLikes, notLikes, nonActions, include, startId, PAGE_SIZE, callback);
    }

    /**
     * Looks up the current user's own action rows for a single photo by putting both the user and
     * the photo in the first condition map, always from the first page.
     */
    public static void getUserPhotoAction(String photoId, FindCallback<UserPhoto> callback) {
        ZenraliaUser user = new ZenraliaUser();
        user.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
        Photo photo = new Photo();
        photo.setObjectId(photoId);
        Map<String, Object> nonActions = new HashMap<>();//过滤0
        nonActions.put("action", 0);
        Map<String, Object> likes = new HashMap<>();
        Map<String, Object> shareLikes = new HashMap<>();
        Map<String, Object> notLikes = new HashMap<>();
        likes.put("user", user);
        likes.put("photo", photo);
        shareLikes.put("action", 1);
        notLikes.put("grade", 10);
        String[] include = new String[]{"photo","photo.picture","photo.user", "photo.user.avatar"};
        CloudHelper.findOr("User2photo", likes, shareLikes, notLikes, nonActions, include, 0, PAGE_SIZE, callback);
    }

    /**
     * Live photos (stat 0) of one user, paged, with only the picture file expanded.
     */
    public static void getUserPhotos(ZenraliaUser user, long startId, FindCallback<Photo> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("user", user);
        para.put("stat", 0);
        String[] include = new String[]{"picture"};
        CloudHelper.findObjects("Photo", para, include, startId, PAGE_SIZE, callback);
    }

    public static void findPhotoUser(String userId, FindCallback<ZenraliaUser> callback) {
        Map<String, Object> para = new HashMap<>();
        ZenraliaUser u = new ZenraliaUser();
        u.setObjectId(userId);
        para.put("user", u);
        para.put("stat", 0);
        // Passes "user" and 1 to findTopBy for the user's live photos, with the result typed as
        // users.
        CloudHelper.findTopBy("Photo", para, "user", 1, callback);
    }

    /**
     * Saves a comment only if its photo still exists and is live (stat 0), then increments the
     * photo's comment count and notifies the photo owner and any referred user.
     */
    public static void addComment(final Comment comment, final String photoUserId, final SaveCallback callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("stat", 0);
        para.put("objectId", comment.getPhoto().getObjectId());
        CloudHelper.countObjects("Photo", para, 0, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                // A query error or a zero count ends the flow through the callback without saving.
                if (e != null || i <= 0) {//查询照片不匹配或是已删
                    callback.done(e);
                    return;
                }
                //只有在照片有效的情况下才成立
                final ZenraliaUser photoUser = new ZenraliaUser();
                photoUser.setObjectId(photoUserId);
                //ACL：公开读，发布者和照片作者可写
                CloudHelper.saveObject(comment, CloudApi.buildAcl(photoUser), new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        callback.done(e);
                        if (e == null) {
                            CloudHelper.operateCount("Photo", comment.getPhoto().getObjectId(), "countComments", 1, null);
                            Photo photo = comment.getPhoto(); //已包含ID
                            // No notice is sent to yourself; commenting on your own photo or
                            // referring to yourself produces none.
                            if (!AppPreferences.isCurrentUser(photoUser)) {
                                //发给照片的主人
                                Notice notify = buildNotify(photoUser, Notice.TYPE_COMMENT, photo, comment.getContent());
                                CloudApi.sendNotify(notify, null);
                            }
                            //被@提醒
                            if (comment.getReferUser() != null && !AppPreferences.isCurrentUser(comment.getReferUser())) {
                                Notice notify = buildNotify(comment.getReferUser(), Notice.TYPE_REPLY, photo, comment.getContent());
                                CloudApi.sendNotify(notify, null);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * Deletion is a status change rather than a row removal; getComments filters that status out,
     * and the count is decremented only after the update succeeds.
     */
    public static void deleteComment(final String photoId, String commentId, final SaveCallback callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("stat", Comment.STAT_DELETED);
        CloudHelper.updateObject("Comment", commentId, para, new SaveCallback() {
            @Override
            public void done(AVException e) {
                callback.done(e);
                if (e == null) { //更新comments数量
                    CloudHelper.operateCount("Photo", photoId, "countComments", -1, null);
                }
            }
        });
    }

    public static void getComments(String photoId, long startId, FindCallback<Comment> callback) {
        Map<String, Object> para = new HashMap<>();
        Map<String, Object> para1 = new HashMap<>();
        Photo photo = new Photo();
        photo.setObjectId(photoId);
        para.put("photo", photo);
        para1.put("stat", Comment.STAT_DELETED);
        String[] include = new String[]{"user", "user.avatar", "referUser"};
        // Excludes comments whose stat equals STAT_DELETED; the page is keyed on a pointer-only
        // photo.
        CloudHelper.findNotEqual("Comment", para, para1, include, startId, PAGE_SIZE, callback);
    }

    /**
     * Stores a notice readable and writable only by the sender and the recipient, then pushes it;
     * a null notice, as buildNotify returns for a null recipient, is silently skipped.
     */
    public static void sendNotify(final Notice notice, final SaveCallback callback) {
        if (notice != null) {
            AVACL acl = buildAcl(notice.getUserTo());
            acl.setPublicReadAccess(false);
            CloudHelper.saveObject(notice, acl, new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (callback != null) {
                        callback.done(e);
                    }
                    if (e == null) {
                        // The push target is the photo id when a photo is attached, or null for
                        // follow notices.
                        CloudApi.pushNotify(notice.getUserTo(), notice.getPhoto() == null ? null : notice.getPhoto().getObjectId(), notice.getType());
                    }
                }
            });
        }
    }

    /**
     * Sends a push to every installation bound to the recipient, unless the recipient muted that
     * notice type in their notifyOff bit mask.
     */
    public static void pushNotify(ZenraliaUser user, String target, int notifyType) {
        if (user != null) {
            ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
            String name = me.getNickname();
            // Default text used for TYPE_LIKE_ALT and any type the switch does not list.
            String msg = name + "赞美了你的照片";
            // Stays 0 for unlisted types, and 0 masked with any value is 0, so those pushes are
            // never muted.
            int notifyOff = 0; //用于控制通知过滤
            switch (notifyType) {
                case Notice.TYPE_FOLLOW:
                    notifyOff = NOTIFY_FLAG_FOLLOW;
                    msg = name + "关注了你";
                    break;
                case Notice.TYPE_LIKE_ALT:
                    notifyOff = NOTIFY_FLAG_PHOTO;
                    break;
                case Notice.TYPE_COMMENT:
                    notifyOff = NOTIFY_FLAG_COMMENT;
                    msg = name + "给你发了一条新评论";
                    break;
                case Notice.TYPE_REPLY:
                    notifyOff = NOTIFY_FLAG_REPLY;
                    msg = name + " 回复了你的评论";
                    break;
            }
            // E.g. notifyOff = 5 (follow|comment): a comment push gives 5 & 4 = 4 and is dropped,
            // while a reply gives 5 & 8 = 0 and is sent.
            if ((user.getNotifyOff() & notifyOff) == 0) {
                AVQuery<AVInstallation> pushQuery = AVInstallation.getQuery();
                // Matches installations whose user field was set through bindInstallation, so
                // users who logged out on a device no longer receive pushes there.
                pushQuery.whereEqualTo("user", user);
                AVPush push = new AVPush();
                push.setQuery(pushQuery);
                push.setPushToAndroid(true);
                push.setPushToIOS(true);
                JSONObject object = new JSONObject();
                object.put("alert", msg);
                // The payload carries the sender id, the type and the target so the receiving
                // client can route the tap.
                object.put("action", "com.zenralia.push");
                object.put("sound", "default");
                object.put("userFrom", me.getObjectId());
                object.put("type", notifyType);
                object.put("target", target);
                push.setData(object);
                push.sendInBackground();
            }
        }
    }

    public static void searchUser(String nickname, FunctionCallback<HashMap<String, Object>> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("nickname", nickname);
        CloudHelper.callFunction("search_user", para, callback);
    }

    /**
     * Finds Android release records with a version number above the given one; an empty list means
     * no update.
     */
    public static void getNewVersion(int ver, FindCallback<AppVersion> callback) {
        AVQuery<AppVersion> query = new AVQuery<>("NewVersion");
        query.whereGreaterThan("ver", ver);
        query.whereEqualTo("ostype", "android");
        query.findInBackground(callback);
    }

    /**
     * Reports device details once per call, updating the existing DeviceInfo row for this device
     * id or creating one if none is found.
     */
    public static void reportDevice(final Context context) {
        String did = AppPreferences.getDeviceId();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // The device id is read from the telephony service only when none is stored, then
            // cached for later reports and visit records.
            if (TextUtils.isEmpty(did)) {
                did = tm.getDeviceId();
                AppPreferences.setDeviceId(did);
            }
            //同一个设备做update，不同设备做add
            Map<String, Object> para = new HashMap<>();
            para.put("deviceId", did);
            CloudHelper.findObjects("DeviceInfo", para, null, 0, SINGLE_RESULT, new FindCallback<DeviceInfo>() {
                @Override
                public void done(List<DeviceInfo> list, AVException e) {
                    DeviceInfo di = null;
                    // A failed or empty lookup leaves di null, which makes fillDeviceInfo create a
                    // new row.
                    if (list != null && list.size() > 0) {
                        di = list.get(0);
                    }
                    CloudApi.fillDeviceInfo(context, tm, di);
                }
            });
        }
    }

    /**
     * Fire-and-forget visit record keyed by the stored device id, which is empty until
     * reportDevice has stored one.
     */
    public static void recordVisit(String photoId) {
        String did = AppPreferences.getDeviceId();
        Map<String, Object> para = new HashMap<>();
        para.put("device_id", did);
        para.put("photo_id", photoId);
        CloudHelper.callFunction("post_visithistory", para, null);
    }

    public static void getChatStatus(String conId, FindCallback<ChatStatus> callback) {
        Map<String, Object> para = new HashMap<>();
        para.put("conversation", conId);
        CloudHelper.findObjects("ChatStatus", para, null, 0, SINGLE_RESULT, callback);
    }

    public static void updateChatStatus(ChatStatus status, SaveCallback callback) {
        // Saving goes through saveIfPresent, whose conditions live in CloudHelper.
        CloudHelper.saveIfPresent(status, callback);
    }

    /**
     * Fire-and-forget; failures are not reported.
     */
    public static void uploadPosition(double latitude, double longitude) {
        Map<String, Object> para = new HashMap<>();
        para.put("latitude", latitude);
        para.put("longitude", longitude);
        CloudHelper.callFunction("upload_position", para, null);
    }

    /**
     * Overwrites every field on each report, so an existing row always reflects the current OS,
     * model, language, network and app version.
     */
    private static void fillDeviceInfo(Context context, TelephonyManager tm, DeviceInfo di) {
        if (di == null) {
            di = new DeviceInfo();
        }
        if (tm != null) {
            di.setDeviceId(tm.getDeviceId());
            di.setNetwork(tm.getNetworkType());
        }
        di.setOs("Android:" + ScreenUtils.getOsVersion());
        di.setModel(ScreenUtils.getModel());
        di.setLanguage(ScreenUtils.getLanguage());
        di.setChannel(ScreenUtils.getMetaData("UMENG_CHANNEL"));
        // Attaches the user only when logged in; otherwise any user already on a fetched row is
        // left as it was.
        if (AppPreferences.isLoggedIn()) {
            ZenraliaUser user = new ZenraliaUser();
            user.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
            di.setUser(user);
        }
        di.setVersion(AppUtils.getAppVersionCode(context));
        // Null ACL: no explicit permissions are set by this call.
        CloudHelper.saveObject(di, null, null);//此处不需要回调
    }

    /**
     * Builds a User2photo record for the current user and the given photo with the given action
     * code.
     */
    private static UserPhoto buildPhotoAction(String photoId, int action) {
        UserPhoto u2p = new UserPhoto();
        Photo photo = new Photo();
        photo.setObjectId(photoId);
        ZenraliaUser user = new ZenraliaUser();
        user.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
        u2p.setUser(user);
        u2p.setPhoto(photo);
        u2p.setAction(action);
        return u2p;
    }

    /**
     * A negative action leaves out the action key, so the map filters on user and photo only, e.g.
     * -1 matches every action row of that pair.
     */
    private static Map<String, Object> buildPhotoActionParams(String photoId, int action) {
        Map<String, Object> para = new HashMap<>();
        Photo photo = new Photo();
        photo.setObjectId(photoId);
        ZenraliaUser user = new ZenraliaUser();
        user.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
        para.put("photo", photo);
        para.put("user", user);
        if (action >= 0) {
            para.put("action", action);
        }
        return para;
    }

    //构建发给指定用户的提醒消息
    private static com.zenralia.entity.Notice buildNotify(ZenraliaUser userTo, int type, Photo photo, String content) {
        if (userTo == null) {
            return null;
        }
        // Fresh objects holding only ids are used for the sender, the recipient and the target, so
        // the notice references those records by id alone.
        ZenraliaUser user = new ZenraliaUser();
        ZenraliaUser userFrom = new ZenraliaUser();
        userFrom.setObjectId(ZenraliaUser.getCurrentUser(ZenraliaUser.class).getObjectId());
        user.setObjectId(userTo.getObjectId());
        com.zenralia.entity.Notice notify = new com.zenralia.entity.Notice();
        if (photo != null) {
            com.zenralia.entity.Photo p = new com.zenralia.entity.Photo();
            p.setObjectId(photo.getObjectId());
            notify.setTarget(p);
        }
        notify.setUserTo(user);
        notify.setUserFrom(userFrom);
        notify.setType(type);
        notify.setContent(content);
        return notify;
    }

    //公开读，当前用户及指定用户可读写
    private static AVACL buildAcl(ZenraliaUser... reads) {
        AVACL acl = new AVACL();
        acl.setPublicReadAccess(true);
        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        if (me != null) {
            acl.setReadAccess(me, true);
            acl.setWriteAccess(me, true);
        }
        for (ZenraliaUser user : reads) {
            acl.setReadAccess(user, true);
            acl.setWriteAccess(user, true);
        }
        return acl;
    }

    //PBKDF2加盐散列（"盐:散列"，Base64），不保存明文密码
    private static String hashPassword(String password) {
        try {
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // PBKDF2 lookup or key failures become unchecked, so callers inside SDK callbacks see
            // a runtime exception instead of a saved record.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets or, with null, clears the user on this device's installation; pushNotify queries that
     * field. Nothing happens and no callback fires if the SDK has no current installation.
     */
    public static void bindInstallation(ZenraliaUser user, SaveCallback callback) {
        AVInstallation installation = AVInstallation.getCurrentInstallation();
        if (installation != null) {
            installation.put("user", user);
            installation.saveInBackground(callback);
        }
    }

    /**
     * Builds an unsaved comment from pointer-only photo, author and optional referred user,
     * stamped with the stored area and coordinates and marked STAT_NORMAL; addComment saves it.
     */
    public static Comment buildComment(String photoId, ZenraliaUser referUser, String content) {
        ZenraliaUser me = ZenraliaUser.getCurrentUser(ZenraliaUser.class);
        Comment comment = new Comment();
        // Stays null when no user is referred, which addComment reads as "no reply notice".
        ZenraliaUser rUser = null;
        if (referUser != null) {
            rUser = new ZenraliaUser();
            rUser.setObjectId(referUser.getObjectId());
        }
        Photo photo = new Photo();
        photo.setObjectId(photoId);
        comment.setPhoto(photo);
        ZenraliaUser u = new ZenraliaUser();
        u.setObjectId(me.getObjectId());
        comment.setUser(u);
        comment.setReferUser(rUser);
        comment.setContent(content);
        comment.setArea(AppPreferences.getArea());
        AVGeoPoint p = new AVGeoPoint(AppPreferences.getLatitude(), AppPreferences.getLongitude());
        comment.setLocation(p);
        comment.setStat(Comment.STAT_NORMAL);
        return comment;
    }
}
