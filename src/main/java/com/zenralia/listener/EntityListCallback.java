/*
 * Delivers a list of ConversationItem together with an AVException, so one call can report a
 * result or an error.
 */
package com.zenralia.listener;

import com.avos.avoscloud.AVException;
import com.zenralia.entity.ConversationItem;

import java.util.List;

public interface EntityListCallback {
    /**
     * 回调方法一
     */
    void onResult(List<ConversationItem> conversations, AVException e);
}
