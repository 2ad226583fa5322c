/*
 * Holds classpath locations of PNG images stored in this package, each built by appending one file
 * name to a shared folder prefix.
 */
package com.dravivik.util.login.icons;

/**
 * Contains paths to images
 */
public class Resources {

    /**
     * A leading slash marks the path as absolute from the classpath root rather than relative to a
     * class's package. The trailing slash lets the file names below be appended directly.
     */
    private static final String PATH = "/com/dravivik/util/login/icons/";

    /**
     * Each value is a compile-time constant, so code that uses it keeps its own copy of the
     * string. Changing PATH or a name therefore requires recompiling those callers.
     */
    public static final String CALLBACK_ERRORICON_PNG = PATH + "callback-errorIcon.png";
    public static final String CALLBACK_INFOICON_PNG = PATH + "callback-infoIcon.png";
    public static final String CALLBACK_NAMEICON_PNG = PATH + "callback-nameIcon.png";
    public static final String CALLBACK_PASSICON_PNG = PATH + "callback-passIcon.png";
    public static final String CALLBACK_TEXTICON_PNG = PATH + "callback-textIcon.png";
    public static final String CALLBACK_WARNICON_PNG = PATH + "callback-warnIcon.png";

    /**
     * Fifteen numbered images, 0 through 14, whose names differ only in the number.
     */
    public static final String LOGIN_ICON_0_PNG = PATH + "login-icon-0.png";
    public static final String LOGIN_ICON_1_PNG = PATH + "login-icon-1.png";
    public static final String LOGIN_ICON_2_PNG = PATH + "login-icon-2.png";
    public static final String LOGIN_ICON_3_PNG = PATH + "login-icon-3.png";
    public static final String LOGIN_ICON_4_PNG = PATH + "login-icon-4.png";
    public static final String LOGIN_ICON_5_PNG = PATH + "login-icon-5.png";
    public static final String LOGIN_ICON_6_PNG = PATH + "login-icon-6.png";
    public static final String LOGIN_ICON_7_PNG = PATH + "login-icon-7.png";
    public static final String LOGIN_ICON_8_PNG = PATH + "login-icon-8.png";
    public static final String LOGIN_ICON_9_PNG = PATH + "login-icon-9.png";
    public static final String LOGIN_ICON_10_PNG = PATH + "login-icon-10.png";
    public static final String LOGIN_ICON_11_PNG = PATH + "login-icon-11.png";
    public static final String LOGIN_ICON_12_PNG = PATH + "login-icon-12.png";
    public static final String LOGIN_ICON_13_PNG = PATH + "login-icon-13.png";
    public static final String LOGIN_ICON_14_PNG = PATH + "login-icon-14.png";
}
