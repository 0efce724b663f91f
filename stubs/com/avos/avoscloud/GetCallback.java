package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
