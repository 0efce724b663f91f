package com.zenralia.listener;

import com.avos.avoscloud.AVException;

/**
 * Callback carrying an int result alongside the AVException.
 */
public interface IntErrorCallback {
    /**
     * 回调方法一
     */
    void onResult(int value, AVException e);
}
