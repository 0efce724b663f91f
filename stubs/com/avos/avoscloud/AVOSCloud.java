package com.avos.avoscloud;

import android.content.Context;

/**
 * Stand-in for the LeanCloud SDK entry point. initialize starts the in-process backend (an empty
 * {@link Store}, the persisted current user put back). SMS: a 6-digit code per phone is written to
 * the log under tag "SMS" (the phone's inbox); a wrong code answers 603.
 */
public class AVOSCloud {
    /**
     * appId and appKey are ignored; the SDK needs them to reach the app's LeanCloud backend.
     */
    public static void initialize(Context context, String appId, String appKey) {
        Store.reset(context.getApplicationContext());
        AVInstallation.reset();
        AVUser.loadCurrentUser();
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static void requestSMSCodeInBackground(String phone, String name, String op,
            RequestMobileCodeCallback callback) {
        AVUser.requestSmsCode(phone, name, callback);
    }

    public static void verifySMSCodeInBackground(String code, String phone, AVMobilePhoneVerifyCallback callback) {
        AVUser.verifySmsCode(code, phone, callback);
    }
}
