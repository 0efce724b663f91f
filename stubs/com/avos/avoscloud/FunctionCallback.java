package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of a cloud function (in-process backend). */
public abstract class FunctionCallback<T> {
    public abstract void done(T object, AVException e);
}
