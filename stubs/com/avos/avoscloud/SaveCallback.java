package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class SaveCallback {
    public abstract void done(AVException e);
}
