/*
 * Receives an AVIMMessage together with an int index.
 */
package com.zenralia.listener;

import com.avos.avoscloud.im.v2.AVIMMessage;

public interface MessageCallback {
    /**
     * 回调方法一
     */
    void onMessage(AVIMMessage message, int index);
}
