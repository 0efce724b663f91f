/*
 * Numeric error codes grouped by leading digit. ErrorDisplay switches on some of them to pick a
 * toast message, and any code it has no case for falls back to its unknown-error text.
 */
package com.zenralia.common;

public class ErrorCodes {

    public static final int ERROR_30001 = 30001;
    public static final int ERROR_30002 = 30002;
    public static final int ERROR_30003 = 30003;
    public static final int ERROR_30004 = 30004;

    /**
     * Of the 50001 to 50005 codes, ErrorDisplay handles only 50001 and 50005.
     */
    public static final int ERROR_50001 = 50001;
    public static final int ERROR_50002 = 50002;
    public static final int ERROR_50003= 50003;
    public static final int ERROR_50004= 50004;
    public static final int ERROR_50005 = 50005;

    public static final int ERROR_60001 = 60001;
    public static final int ERROR_60002 = 60002;


    public static final int ERROR_NONE = 0;

    public static final int ERROR_80001 = 80001;
    public static final int ERROR_80002 = 80002;
    public static final int ERROR_80003 = 80003;
    /**
     * ALT1 and ALT2 share 80003 with ERROR_80003, so a switch may use only one of the three as a
     * case label, because Java rejects duplicate case constants.
     */
    public static final int ERROR_80003_ALT1 = 80003;
    public static final int ERROR_80003_ALT2 = 80003;
    public static final int ERROR_80004 = 80004;
    public static final int ERROR_80005 = 80005;

    public static final int ERROR_80006 = 80006;


    public static final int ERROR_10001 = 10001;
    public static final int ERROR_10002 = 10002;
    public static final int ERROR_10003 = 10003;
    public static final int ERROR_10004 = 10004;
    public static final int ERROR_ONE = 1;
    public static final int ERROR_127 = 127;
    public static final int ERROR_10000 = 10000;
    public static final int ERROR_603 = 603;
    public static final int ERROR_210 = 210;
    public static final int ERROR_211 = 211;
    public static final int ERROR_213 = 213;

    /**
     * These repeat 10001 to 10004, so the ERROR_10002 case in ErrorDisplay also matches
     * ERROR_10002_ALT, and comparing either name with == gives the same result.
     */
    public static final int ERROR_10001_ALT = 10001;
    public static final int ERROR_10002_ALT = 10002;
    public static final int ERROR_10003_ALT = 10003;
    public static final int ERROR_10004_ALT = 10004;
    public static final int ERROR_10005 = 10005;
    public static final int ERROR_10006 = 10006;
    public static final int ERROR_10011 = 10011;
    public static final int ERROR_10012 = 10012;
    public static final int ERROR_10013 = 10013;
    public static final int ERROR_10015 = 10015;
    public static final int ERROR_10016 = 10016;
    public static final int ERROR_10017 = 10017;
    public static final int ERROR_10018 = 10018; // HAS_NO_REPORT_USER_ERROR
    public static final int ERROR_10019 = 10019;

    public static final int ERROR_20001 = 20001; // 操作过于频繁
    /**
     * ERROR_20002 and ERROR_20010 have no case in ErrorDisplay, so they show the unknown-error
     * text. The same holds for every code from 10001 to 10019 except 10002 and 10018.
     */
    public static final int ERROR_20002 = 20002;
    public static final int ERROR_20003 = 20003; // 无效的验证码
    public static final int ERROR_20004 = 20004; // 用户名已经存在
    public static final int ERROR_20005 = 20005; // 用户名不合法
    public static final int ERROR_20006 = 20006; // 账户不存在
    public static final int ERROR_20007 = 20007; // 密码错误
    public static final int ERROR_20008 = 20008; // 原始密码错误
    public static final int ERROR_20009 = 20009; // 用户不存在
    public static final int ERROR_20010 = 20010;
    public static final int ERROR_20011 = 20011; // 手机号码已存在

}
