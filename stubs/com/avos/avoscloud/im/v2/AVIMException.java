// Stand-in for the LeanCloud IM SDK (com.avos.avoscloud.im.v2), replaced in-process: an IM error.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(int code, String message) {
        super(code, message);
    }
}
