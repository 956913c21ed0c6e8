/*
 * Holds the HTTP and HTTPS base addresses for the server, mall and forum APIs, plus raw resource
 * ids for the client files used by the mall and the forum.
 */
package com.ralsazo.dataprocess.fether;

import com.ralsazo.dataprocess.R;

public class DataProcessApi {

    /**
     * 服务器地址
     */
    public static final String SERVER_URL = "http://api.server.example:8080";
    /**
     * 商城URL
     */
    public static final String MALL_URL = "http://ios.mobile.shop.example/";
    /**
     * 论坛URL
     */
    public static final String FORUM_URL = "http://bbs.shop.example/share/api/";
    /**
     * 商城ssl Token拿验证
     */
    public static final String GET_TOKE_URI = "https://ios.mobile.shop.example:8443/user-loginssl";
    /**
     * 商城ssl URl
     */
    public static final String MALL_SSL_URL = "https://ios.mobile.shop.example:8443/";
    /**
     * 论坛ssl URl
     */
    public static final String FORUM_SSL_URL = "https://bbs.shop.example:8443/share/api/";

    /**
     * Ids of raw resources bundled with the app, with one KC and one TC entry each for the mall
     * and the forum; both SSL URLs use port 8443.
     */
    public static final int KC_CLIENT_Mall = R.raw.kclientprod;
    public static final int TC_CLIENT_Mall = R.raw.tclientprod;
    public static final int KC_CLIENT_FORUM = R.raw.kclient_bbsprod;
    public static final int TC_CLIENT_FORUM = R.raw.tclient_bbsprod;

}
