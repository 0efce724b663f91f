package com.zenralia.common;

public class MessageCodes {

    /**
     * MSG_273 and MSG_273_ALT are both 273, and 274–276 repeat values from AppConfig and
     * ZenraliaApp.
     */
    public static final int MSG_273 = 273;
    public static final int MSG_273_ALT = 273;
    public static final int MSG_274 = 274;
    public static final int MSG_275 = 275;
    public static final int MSG_276 = 276;
    public static final int MSG_277 = 277;
    public static final int MSG_278 = 278;
    public static final int MSG_279 = 279;
    public static final int MSG_280 = 280;
    public static final int MSG_281 = 281;

}
