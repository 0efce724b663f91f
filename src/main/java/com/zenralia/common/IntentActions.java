/*
 * String actions used to open screens through implicit intents, as ErrorDisplay does with
 * ACTION_LOGIN. An action reaches a screen only when an activity's intent filter declares exactly
 * the same string. If a value here is renamed without changing the matching filter, that screen
 * can no longer be reached and startActivity throws ActivityNotFoundException.
 */
package com.zenralia.common;

public class IntentActions {

    public static final String ACTION_FOLLOWER = "com.zenralia.follower";
    public static final String ACTION_FOLLOWEE = "com.zenralia.followee";
    public static final String ACTION_RECOMMEND = "com.zenralia.recommend";
    public static final String ACTION_WEBVIEW = "com.zenralia.webview";
    public static final String ACTION_SEARCH_USER = "com.zenralia.search_user";
    public static final String ACTION_LIKED = "com.zenralia.liked";
    /**
     * Some values separate words with a dot instead of an underscore, such as chat.big_image and
     * photo.crop, and the filter must use the same separator.
     */
    public static final String ACTION_CHAT_BIG_IMAGE = "com.zenralia.chat.big_image";
    public static final String ACTION_CHATTING = "com.zenralia.chatting";
    public static final String ACTION_NOTICE = "com.zenralia.notice";
    public static final String ACTION_PHOTO_PAGER = "com.zenralia.photo_pager";
    public static final String ACTION_PHOTO_LOOKER = "com.zenralia.photo_looker";
    public static final String ACTION_PHOTO_ZOOM = "com.zenralia.photo_zoom";
    public static final String ACTION_PHOTO_CHOOSE = "com.zenralia.photo_choose";
    public static final String ACTION_PHOTO_CROP = "com.zenralia.photo.crop";
    public static final String ACTION_PHOTO_SEND = "com.zenralia.photo_send";


    public static final String ACTION_MAIN = "com.zenralia.main";
    /**
     * Used by ErrorDisplay when it handles code 80005.
     */
    public static final String ACTION_LOGIN = "com.zenralia.login";
    /**
     * The numbered actions are separate strings, and each needs its own intent filter.
     */
    public static final String ACTION_REGISTER1 = "com.zenralia.register1";
    public static final String ACTION_REGISTER2 = "com.zenralia.register2";
    public static final String ACTION_REGISTER3 = "com.zenralia.register3";
    public static final String ACTION_FINDPASS1 = "com.zenralia.findpass1";
    public static final String ACTION_FINDPASS2 = "com.zenralia.findpass2";
    public static final String ACTION_USER_INFO = "com.zenralia.user_info";
    public static final String ACTION_SETTING = "com.zenralia.setting";
    public static final String ACTION_ABOUT = "com.zenralia.about";

    public static final String ACTION_EDIT_PROFILE = "com.zenralia.edit_profile";

    public static final String ACTION_EDIT_NAME = "com.zenralia.edit_name";
    public static final String ACTION_EDIT_SEX = "com.zenralia.edit_sex";
    public static final String ACTION_EDIT_BIRTH = "com.zenralia.edit_birth";
    public static final String ACTION_EDIT_INTRODUCE = "com.zenralia.edit_introduce";
    public static final String ACTION_CHECK_UPDATE = "com.zenralia.check_update";
    public static final String ACTION_AUTH_PROTOCOL = "com.zenralia.auth_protocol";
    public static final String ACTION_CHANGEPASS = "com.zenralia.changepass";
    public static final String ACTION_FEEDBACK = "com.zenralia.feedback";
    public static final String ACTION_SETTING_NOTIFY = "com.zenralia.setting_notify";
    public static final String ACTION_SCORE = "com.zenralia.score";


}
