/*
 * Reads user profile values through SpUtils.get, using an empty-string default, and casts each
 * result to String. getUserPhone and getUserNickname both read Constant.USER_NAME, so they return
 * the same stored value. The QQ and WeChat openid getters likewise both read THIRD_OPENID.
 */
package com.ralsazo.dataprocess;

import android.content.Context;

public class GetUserUtil {

    /**
     * 获取用户手机号
     */
    public static String getUserPhone(Context context) {

        // The cast assumes the stored value is a String; any other stored type makes it throw
        // ClassCastException.
        String userphone = (String) SpUtils.get(context,
                Constant.USER_NAME, "");

        return userphone;
    }


    /**
     * 获取用户昵称
     */
    public static String getUserNickname(Context context) {

        String nickname = (String) SpUtils.get(context,
                Constant.USER_NAME, "");

        return nickname;
    }

    /**
     * 获取用户邮箱
     */
    public static String getUserEmail(Context context) {

        String userEmail = (String) SpUtils.get(context,
                Constant.EMAIL, "");

        return userEmail;
    }

    /**
     * 获取qq授权登录openid
     */
    public static String getUserQQopenid(Context context) {

        String openid = (String) SpUtils.get(context,
                Constant.THIRD_OPENID, "");

        return openid;
    }

    /**
     * 获取微信授权登录openid
     */
    public static String getUserWXopenid(Context context) {

        String openid = (String) SpUtils.get(context,
                Constant.THIRD_OPENID, "");

        return openid;
    }


}
