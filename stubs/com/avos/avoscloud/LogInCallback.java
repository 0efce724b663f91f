package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
