package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class FindCallback<T extends AVObject> {
    public abstract void done(java.util.List<T> list, AVException e);
}
