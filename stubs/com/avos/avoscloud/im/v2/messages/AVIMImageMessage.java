// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2.messages): an image message, its
// image given by a file URL, or before upload by the local file.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMReservedMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AVIMImageMessage extends AVIMTypedMessage {
    private File localFile;
    private String fileUrl;
    private Map<String, Object> attrs;

    /**
     * Only the empty constructor exists here, so fileUrl stays null; the real class can also be
     * built from a local file.
     */
    public AVIMImageMessage() {
        super(AVIMReservedMessageType.ImageMessageType.getType());
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    @Override
    protected void copyContent(AVIMMessage source) {
        AVIMImageMessage m = (AVIMImageMessage) source;
        localFile = m.localFile;
        fileUrl = m.fileUrl;
        attrs = m.attrs == null ? null : new HashMap<>(m.attrs);
    }
}
