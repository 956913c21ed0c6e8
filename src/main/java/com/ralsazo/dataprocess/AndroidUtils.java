/*
 * Returns a fixed device udid string and ignores the context it is given.
 */
package com.ralsazo.dataprocess;

import android.content.Context;

/**
 * APP相关工具
 */
public class AndroidUtils {

    /**
     * 获取设备udid，目前返回固定值
     */
    public static String getUdid(Context context) {
        return "123456789";
    }
}
