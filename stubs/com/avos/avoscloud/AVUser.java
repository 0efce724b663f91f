package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the LeanCloud SDK user, on the in-process {@link Store}: sign-up by phone, log in by
 * phone and password (wrong password 210, unknown phone 213), SMS password reset (wrong code 603),
 * follow rows in _Followee/_Follower. The current user is one instance for the process, persisted
 * to the app's preferences.
 */
public class AVUser extends AVObject {
    static Class<? extends AVUser> subUserClass = AVUser.class;
    private static AVUser currentUser;
    private static final String PREFS = "avos_current_user";

    private String password;

    public AVUser() {
        super("_User");
    }

    public static void alwaysUseSubUserClass(Class<? extends AVUser> clazz) {
        subUserClass = clazz;
    }

    // ---- current user ----

    @SuppressWarnings("unchecked")
    public static <T extends AVUser> T getCurrentUser() {
        return (T) currentUser;
    }

    public static <T extends AVUser> T getCurrentUser(Class<T> clazz) {
        return currentUser == null ? null : currentUser.as(clazz);
    }

    public static void changeCurrentUser(AVUser user, boolean persist) {
        currentUser = user;
        if (persist) {
            persist();
        }
    }

    public static void logOut() {
        changeCurrentUser(null, true);
    }

    /** After any save: the current user's persisted copy follows. */
    static void savedUser(AVObject o) {
        if (o == currentUser && o != null) {
            persist();
        }
    }

    private static void persist() {
        Context c = Store.context();
        if (c == null) {
            return;
        }
        SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        try {
            if (currentUser == null) {
                ed.remove("user");
            } else {
                JSONObject j = new JSONObject().put("objectId", currentUser.getObjectId())
                        .put("data", Store.encode(currentUser.data));
                ed.putString("user", j.toString());
            }
        } catch (JSONException e) {
            ed.remove("user");
        }
        ed.apply();
    }

    /** At start: the persisted current user, put back into the (new, empty) store. */
    @SuppressWarnings("unchecked")
    static void loadCurrentUser() {
        // The store starts empty in each process, so the persisted copy is written back as the
        // _User row when that row is missing; with the SDK the row lives on the server and is
        // never recreated.
        currentUser = null;
        Context c = Store.context();
        String json = c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
        if (json == null) {
            return;
        }
        try {
            JSONObject j = new JSONObject(json);
            AVUser user = (AVUser) newInstance("_User", null);
            user.setObjectId(j.getString("objectId"));
            user.data.putAll((Map<String, Object>) Store.decode(j.getJSONObject("data")));
            synchronized (Store.class) {
                if (Store.record("_User", user.getObjectId()) == null) {
                    Map<String, Object> rec = Store.create("_User", user.getObjectId());
                    for (Map.Entry<String, Object> e : user.data.entrySet()) {
                        if (e.getValue() != null) {
                            rec.put(e.getKey(), Store.toStored(e.getValue()));
                        }
                    }
                }
            }
            currentUser = user;
        } catch (JSONException | AVException | ClassCastException e) {
            currentUser = null;
        }
    }

    // ---- fields ----

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String phone) {
        put("mobilePhoneNumber", phone);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    void writeExtra(Map<String, Object> rec) {
        if (password != null) {
            rec.put("password", password);
            password = null;
        }
    }

    public static <T extends AVUser> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<>("_User", clazz);
    }

    public static <T extends AVUser> AVQuery<T> getUserQuery(Class<T> clazz) {
        return getQuery(clazz);
    }

    public static AVQuery<AVUser> getQuery() {
        return new AVQuery<>("_User");
    }

    private static Map<String, Object> findByPhone(String phone) {
        synchronized (Store.class) {
            for (Map<String, Object> rec : Store.table("_User").values()) {
                if (phone != null && phone.equals(rec.get("mobilePhoneNumber"))) {
                    return rec;
                }
            }
            return null;
        }
    }

    static void checkPhone(String phone) throws AVException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new AVException(AVException.INVALID_PHONE_NUMBER, "Invalid mobile phone number.");
        }
    }

    // ---- sign-up and log in ----

    public void signUp() throws AVException {
        synchronized (Store.class) {
            if (getObjectId() != null) {
                throw new AVException(AVException.USERNAME_TAKEN, "User has already signed up.");
            }
            if (password == null || password.isEmpty()) {
                throw new AVException(201, "Password is missing or empty.");
            }
            // Only a non-null username is checked for uniqueness, so a user with no username signs
            // up here, whereas the SDK's server rejects a missing username with error 200.
            for (Map<String, Object> rec : Store.table("_User").values()) {
                if (getUsername() != null && getUsername().equals(rec.get("username"))) {
                    throw new AVException(AVException.USERNAME_TAKEN, "Username has already been taken.");
                }
            }
            if (getMobilePhoneNumber() != null && findByPhone(getMobilePhoneNumber()) != null) {
                throw new AVException(AVException.USER_MOBILEPHONE_TAKEN, "Mobile phone number has already been taken.");
            }
            save();
        }
        changeCurrentUser(this, true);
    }

    public void signUpInBackground(final SignUpCallback callback) {
        inBackground(callback != null, () -> {
            signUp();
            return null;
        }, (r, e) -> callback.done(e));
    }

    public static <T extends AVUser> T loginByMobilePhoneNumber(String phone, String password, Class<T> clazz)
            throws AVException {
        T user;
        synchronized (Store.class) {
            Map<String, Object> rec = findByPhone(phone);
            if (rec == null) {
                throw new AVException(AVException.USER_MOBILEPHONE_NOT_FOUND, "Could not find user with this mobile phone number.");
            }
            if (password == null || !password.equals(rec.get("password"))) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            user = clazz.cast(Store.load("_User", rec, java.util.Collections.<String>emptySet(), clazz));
        }
        changeCurrentUser(user, true);
        return user;
    }

    public static <T extends AVUser> void loginByMobilePhoneNumberInBackground(String phone, String password,
            final LogInCallback<T> callback, Class<T> clazz) {
        inBackground(callback != null, () -> loginByMobilePhoneNumber(phone, password, clazz),
                (u, e) -> callback.done(u, e));
    }

    // ---- passwords and SMS ----

    private static void answer(final Object callback, final AVException e) {
        if (callback != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    if (callback instanceof RequestMobileCodeCallback) {
                        ((RequestMobileCodeCallback) callback).done(e);
                    } else if (callback instanceof AVMobilePhoneVerifyCallback) {
                        ((AVMobilePhoneVerifyCallback) callback).done(e);
                    } else {
                        ((UpdatePasswordCallback) callback).done(e);
                    }
                }
            });
        }
    }

    static void requestSmsCode(String phone, String purpose, Object callback) {
        AVException error = null;
        try {
            checkPhone(phone);
            Store.sendSmsCode(phone, purpose);
        } catch (AVException e) {
            error = e;
        }
        answer(callback, error);
    }

    static void verifySmsCode(String code, String phone, Object callback) {
        answer(callback, Store.useSmsCode(code, phone) == null
                ? new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code.") : null);
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
        if (findByPhone(phone) == null) {
            answer(callback, new AVException(AVException.USER_MOBILEPHONE_NOT_FOUND,
                    "Could not find user with this mobile phone number."));
        } else {
            requestSmsCode(phone, "reset password", callback);
        }
    }

    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword,
            UpdatePasswordCallback callback) {
        synchronized (Store.class) {
            // The code check and password change run synchronously, and only the answer is posted;
            // the SDK sends both to the server in the background.
            String phone = Store.useSmsCode(smsCode, null);
            Map<String, Object> rec = findByPhone(phone);
            if (rec == null) {
                answer(callback, new AVException(AVException.INVALID_SMS_CODE, "Invalid SMS code."));
                return;
            }
            rec.put("password", newPassword);
        }
        answer(callback, null);
    }

    public static void verifyMobilePhoneInBackground(String code, AVMobilePhoneVerifyCallback callback) {
        verifySmsCode(code, null, callback);
    }

    public void updatePasswordInBackground(String oldPassword, String newPassword, UpdatePasswordCallback callback) {
        AVException error = null;
        synchronized (Store.class) {
            Map<String, Object> rec = Store.record("_User", getObjectId());
            if (rec == null) {
                error = new AVException(AVException.OBJECT_NOT_FOUND, "Could not find user.");
            } else if (oldPassword == null || !oldPassword.equals(rec.get("password"))) {
                error = new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The old password is wrong.");
            } else {
                rec.put("password", newPassword);
            }
        }
        answer(callback, error);
    }

    // ---- follow ----

    private AVObject relation(String className, String ownerId, String key, String otherId) throws AVException {
        AVQuery<AVObject> q = new AVQuery<>(className);
        q.whereEqualTo("user", createWithoutData("_User", ownerId));
        q.whereEqualTo(key, createWithoutData("_User", otherId));
        return q.getFirst();
    }

    public void followInBackground(String userObjectId, final FollowCallback<AVObject> callback) {
        AVObject row = null;
        AVException error = null;
        try {
            synchronized (Store.class) {
                if (Store.record("_User", userObjectId) == null) {
                    throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user.");
                }
                row = relation("_Followee", getObjectId(), "followee", userObjectId);
                if (row == null) {
                    row = newInstance("_Followee", null);
                    row.put("user", createWithoutData("_User", getObjectId()));
                    row.put("followee", createWithoutData("_User", userObjectId));
                    row.save();
                }
                if (relation("_Follower", userObjectId, "follower", getObjectId()) == null) {
                    AVObject back = newInstance("_Follower", null);
                    back.put("user", createWithoutData("_User", userObjectId));
                    back.put("follower", createWithoutData("_User", getObjectId()));
                    back.save();
                }
            }
        } catch (AVException e) {
            error = e;
        }
        final AVObject r = row;
        final AVException e = error;
        if (callback != null) {
            Store.post(new Runnable() {
                @Override
                public void run() {
                    callback.done(r, e);
                }
            });
        }
    }

    public void unfollowInBackground(String userObjectId, final FollowCallback<AVObject> callback) {
        inBackground(callback != null, () -> {
            synchronized (Store.class) {
                AVQuery<AVObject> q = new AVQuery<>("_Followee");
                q.whereEqualTo("user", this).whereEqualTo("followee", createWithoutData("_User", userObjectId));
                q.deleteAll();
                q = new AVQuery<>("_Follower");
                q.whereEqualTo("user", createWithoutData("_User", userObjectId)).whereEqualTo("follower", this);
                q.deleteAll();
            }
            return null;
        }, (r, e) -> callback.done(null, e));
    }
}
