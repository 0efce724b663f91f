// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): a callback, called on the UI thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCreatedCallback {
    public abstract void done(AVIMConversation conversation, AVIMException e);
}
