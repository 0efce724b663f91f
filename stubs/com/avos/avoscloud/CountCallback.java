package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
