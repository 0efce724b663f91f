package com.avos.avoscloud;

/** Stand-in for the LeanCloud SDK callback of the same name (in-process backend). */
public abstract class CloudQueryCallback<T extends AVCloudQueryResult> {
    public abstract void done(T result, AVException e);
}
