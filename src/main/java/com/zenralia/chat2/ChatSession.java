package com.zenralia.chat2;

import android.graphics.Bitmap;

import com.zenralia.entity.ZenraliaUser;

/**
 * 聊天会话的交接：打开聊天页面的一方写入对方用户和头像，聊天页面读取；以及Intent的键。
 */
public class ChatSession {
    public static final String EXTRA_USER_ID = "member_id";
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";

    public static final String KEY_CONVERSATION_ID = "conversation_id";
    public static final String KEY_UID = "uid";
    public static final String KEY_TYPE = "type";
    public static final String VALUE_CONVERSATION = "conversation";

    public static ZenraliaUser chatUser; // 当前聊天的对方
    public static Bitmap chatAvatar;     // 对方头像
}
