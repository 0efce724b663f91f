/*
 * Holds app-wide constants and static state shared by the whole process: message codes, image-size
 * suffixes, sort, flag, type and state values, extra keys, share-target package names, web and
 * in-app links, and caches. Every field is static, so a value set at runtime, such as ICON_SIZE,
 * defaultBitmap, rankAreaMap or a cache entry, is seen by all code in the process until it ends.
 * ZenraliaApp writes ICON_SIZE during startup.
 */
package com.zenralia.common;

import android.graphics.Bitmap;

import com.zenralia.entity.Photo;
import com.zenralia.entity.Region;
import com.zenralia.entity.ZenraliaUser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppConfig {

    public static final int MSG_DOWNLOAD_START = 274;
    /**
     * Equals ZenraliaApp.MESSAGE_REFRESH and MessageCodes.MSG_275. 274 and 276 also match
     * MessageCodes, so a handler cannot tell these apart by what alone.
     */
    public static final int MSG_REFRESH = 275;
    public static final int MSG_FINISH = 276;

    public static final String UMENG_CHANNEL_KEY = "UMENG_CHANNEL";

    /**
     * Appended to an image URL to ask for a JPEG at quality 92 bounded to 800 by 800; the medium
     * and small variants use 320 and 128 with the same quality and format.
     */
    public static final String SUFFIX_LARGE = "?imageView/2/w/800/h/800/q/92/format/jpg";
    public static final String SUFFIX_MEDIUM = "?imageView/2/w/320/h/320/q/92/format/jpg";
    public static final String SUFFIX_SMALL = "?imageView/2/w/128/h/128/q/92/format/jpg";

    /**
     * Null until some code assigns it, so readers must check for null.
     */
    public static Bitmap defaultBitmap;

    public static final int SORT_TWO = 2;
    public static final int SORT_ZERO = 0;
    public static final int SORT_ONE = 1;
    /**
     * SORT_NONE is -1, outside the 0 to 2 range of the other sort values.
     */
    public static final int SORT_NONE = -1;
    public static final String RANKS_AREA_TITLE_KEY = "ranks_area_title";
    public static final String RANKS_AREA_SUB_KEY = "ranks_area_sub";
    public static final String RANKS_AREA_PARENT_KEY = "ranks_area_parent";
    public static Map rankAreaMap;

    public static final String UPLOAD_PHOTO_KEY = "to_upload_photo";
    public static final String SHOW_RANK_KEY = "to_show_rank";
    public static final int FLAG_ZERO = 0;
    public static final int FLAG_ONE = 1;

    public static final int MAX_IMAGE_SIZE = 1024;

    public static final int DEFAULT_MODE = 1;


    public static final String UNKNOWN_TEXT = "无";

    public static final int THUMB_SIZE = 512;
    public static final float HALF_SCALE = 0.5f;
    public static final int COLUMN_COUNT_SMALL = 4;
    public static final int COLUMN_COUNT_LARGE = 16;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    public static final int STATE_NONE = 0;
    public static final int STATE_ONE = 1;

    public static final String PKG_QQ = "com.tencent.mobileqq";
    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String PKG_WEIBO = "com.sina.weibo";

    /**
     * Only a default. ZenraliaApp.initLibraries overwrites it with the dp128 dimension in pixels at
     * startup.
     */
    public static float ICON_SIZE = 256.0f;


    /**
     * URL
     */
    public static String FAQ_URL = "http://app.example/about/faq";
    public static String PRIVACY_URL = "http://app.example/about/privacy";
    public static String TERMS_URL = "http://app.example/about/terms";
    public static String LICENSE_URL = "http://app.example/about/license_android";

    /**
     * These links and the schemes below are not final, so any code can reassign them at runtime
     * and later readers see the new value.
     */
    public static String WEIBO_URL = "http://weibo.com/exampleapp";
    public static String SITE_URL = "http://app.example";
    public static String SINA_WEIBO_SCHEME = "sinaweibo://userinfo?uid=1000000000";

    /**
     * Scheme
     */
    public static String FEEDBACK_SCHEME = "zenralia://feedback";
    public static String SEND_PHOTO_SCHEME = "zenralia://sendphoto";

    /**
     * Static HashMaps that live for the whole process; HashMap is not synchronized, so writers on
     * more than one thread need outside locking.
     */
    public static final Map<String, Photo> photoCache = new HashMap<>();
    public static final Map<String, List<Photo>> photoListCache = new HashMap<>();
    public static final Map<String, ZenraliaUser> userEntityCache = new HashMap<>();

    /**
     * LinkedHashMap keeps insertion order, so iterating it returns regions in the order they were
     * put.
     */
    public static Map<Integer, Region> rankMap = new LinkedHashMap<>();

}
