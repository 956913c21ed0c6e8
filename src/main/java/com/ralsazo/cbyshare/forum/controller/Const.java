/*
 * Holds the forum server base address and mutable static fields shared across screens for the
 * current survey or activity.
 */
package com.ralsazo.cbyshare.forum.controller;

public class Const {

    /**
     * 论坛服务器地址*/
    public static final String MAINADDRESS = "http://forum.example/share/api/";

    /**
     * 调查版块或活动专区用缓存活动id
     * */
    public static String activityid = "";

    /**
     * 调查版块或活动专区用缓存活动主题名称
     * */
    public static String activityTheme = "";

    /**
     * 调查版块或活动专区中的首页标识
     * */
    public static String argu = "";
}
