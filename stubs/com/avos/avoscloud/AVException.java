package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK error: a code and a message, as the in-process backend answers. */
public class AVException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int INVALID_PHONE_NUMBER = 127;
    public static final int USERNAME_TAKEN = 202;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;
    public static final int USER_DOESNOT_EXIST = 211;
    public static final int USER_MOBILEPHONE_NOT_FOUND = 213;
    public static final int USER_MOBILEPHONE_TAKEN = 214;
    public static final int INVALID_SMS_CODE = 603;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
