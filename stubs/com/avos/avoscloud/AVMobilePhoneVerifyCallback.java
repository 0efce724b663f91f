package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
