package com.zenralia.listener;

import com.avos.avoscloud.AVException;

/**
 * Failure callback carrying an int code alongside the AVException.
 */
public interface IntErrorCallback {
    /**
     * 回调方法一
     */
    void onFailed(int code, AVException e);
}
