// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2): a callback, called on the UI thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {
    public abstract void done(List<AVIMMessage> messages, AVIMException e);
}
