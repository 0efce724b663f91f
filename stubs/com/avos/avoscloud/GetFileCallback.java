package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class GetFileCallback<T extends AVFile> {
    public abstract void done(T file, AVException e);
}
