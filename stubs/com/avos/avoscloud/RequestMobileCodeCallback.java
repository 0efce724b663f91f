package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
