package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
