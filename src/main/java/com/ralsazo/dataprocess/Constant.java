/*
 * Holds the key strings for per-user values such as login state, tokens, profile fields, order and
 * payment ids, default car and store, and forum data. GetUserUtil passes several of these (user
 * name, email, third-party openid) to SpUtils.get, so each constant's value is the lookup key, and
 * changing a value changes which entry those readers fetch. Constant.FORUM_URL is a key string,
 * not the forum address that DataProcessApi holds under the same name, and a static import of both
 * would clash.
 */
package com.ralsazo.dataprocess;

/**
 * Every field is a public static final String, so each is a compile-time constant. Its value is
 * copied into calling classes at compile time, and a changed value takes effect only once those
 * callers are recompiled.
 */
public class Constant {


    /**
     * 用户udid
     */
    public static final String UDID = "udid";

    /**
     * 用户id
     */
    public static final String USERID = "user_id";

    /**
     * 用户状态
     */
    public static final String USERSTATUS = "status";

    /**
     * 用户家庭地址
     */
    public static final String HOME_ADDRESS = "home_address";

    /**
     * 用户订单状态
     */
    public static final String ORDER_STATUS = "order_status";

    /**
     * 邀请码
     */
    public static final String RECOMMEND_CODE = "recommendCode";
    /**
     * 其他邀请码
     */
    public static final String OTHER_RECOMMEND_CODE = "otherValidateCode";
    /**
     * accessToken
     */
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * refreshToken
     */
    public static final String REFRESH_TOKEN = "refresh_token";
    /**
     * 用户头像地址
     */
    public static final String AVATAR_URL = "avatar_url";
    /**
     * 用户名
     */
    public static final String USER_NAME = "user_name";

    /**
     * Key string mc_name, used like the other constants as a lookup name.
     */
    public static final String MC_NAME = "mc_name";

    /**
     * 支付id
     */
    public static final String P_ID = "p_id";
    /**
     * 支付锁定时间
     */
    public static final String PAY_LOCK_TIME = "pay_locktime";
    /**
     * 流水单号
     */
    public static final String TRADE_NO = "trade_no";
    /**
     * bidID
     */
    public static final String BID_ID = "bid_id";
    /**
     * 关注id
     */
    public static final String FOCUSE_ID = "focuse_id";

    /**
     * 支付界面的bidID
     */
    public static final String BID_ID_PAY = "bid_id_pay";
    /**
     * 任务id
     */
    public static final String TASK_ID = "task_id";
    /**
     * 认证的电话号码
     */
    public static final String AUTH_PHONE_NUM = "auth_phone_num";
    /**
     * 第三方授权登录第三方传过来的昵称
     */
    public static final String THIRD_NICKNAME = "third_nickname";
    /**
     * 第三方授权登录第三方传过来的openid
     */
    public static final String THIRD_OPENID = "third_openid";
    /**
     * 第三方授权登录第三方传过来的unionid
     */
    public static final String THIRD_UNIONID = "third_unionid";
    /**
     * 第三方授权登录第三方传过来的avatar
     */
    public static final String THIRD_AVATAR = "third_avatar";
    /**
     * 用户登录类型
     */
    public static final String LOGIN_TYPE = "login_type";
    /**
     * 忘记密码----验证码过去时间
     */
    public static final String PASSWORD_TIME_COUNT = "password_timecount";
    /**
     * 忘记指纹----验证码过去时间
     */
    public static final String FINGERPRINT_TIME_COUNT = "fingerprint_timecount";

    /**
     * Like recommendCode, isYangCheOrder and nowRescueType, this key is camelCase rather than
     * snake_case, so lookups must match its exact casing.
     */
    public static final String ISLOGIN = "isLogin";
    /**
     * 忘记密码----手机号
     */
    public static final String PHONE_NUM = "phone_num";
    /**
     * 资料页面----昵称
     */
    public static final String REAL_NAME = "real_name";
    /**
     * 资料页面----性别
     */
    public static final String SEX = "sex";
    /**
     * 资料页面----邮箱
     */
    public static final String EMAIL = "email";
    /**
     * 资料页面----生日
     */
    public static final String BIRTHDAY = "birthday";
    /**
     * 资料页面，是否更改了头像
     */
    public static final String PHOTO = "photo";
    /**
     * 拨打电话的时间
     */
    public static final String CALLTIME = "call_time";
    /**
     * 论坛token
     */
    public static final String FORUM_TOKEN = "forum_token";
    /**
     * 默认车辆名称
     */
    public static final String DEFALUT_CAR_NICKNAME = "default_car_nickname";
    /**
     * 默认车辆id
     */
    public static final String DEFALUT_CAR_ID = "default_car_id";
    /**
     * 默认车辆图片
     */
    public static final String DEFALUT_CAR_URL = "default_car_url";
    /**
     * 默认门店
     */
    public static final String DEFAULT_STORE = "default_store";
    /**
     * 默认门店id
     */
    public static final String STOREID = "storeid";
    /**
     * 论坛登录方式
     */
    public static final String FORUM_LOGIN_TYPE = "forum_login_type";
    /**
     * 用户论坛地址
     */
    public static final String FORUM_URL = "forum_url";

    /**
     * 用户论坛头像地址
     */
    public static final String FORUM_AVATAR = "forum_avatar";

    /**
     * 用户论坛签名
     */
    public static final String FORUM_SIGNATURE = "forum_signature";

    /**
     * 论坛登录过期时间
     */
    public static final String FORUM_EXPIRE_TIME = "forum_expire_time";
    /**
     * 余额支付轮询标志
     */
    public static final String ISPOLLING = "is_polling";

    /**
     * 是否是洋车救援订单
     */
    public static final String ISYANGCHEORDER = "isYangCheOrder";

    /**
     * 是否是急单 --0 普通订单 1 急单
     */
    public static final String NOWRESCUETYPE = "nowRescueType";

    /**
     * 开裆的帐号
     */
    public static final String OPEN_NAME = "open_name";

    /**
     * 开裆的密码
     */
    public static final String OPEN_PWD = "open_pwd";
    /**
     * 通知是否关闭
     */
    public static final String ISNOTIFICENOTIFICATIONCLOSE = "isNotificeNotificationClose";

    /**
     * 论坛用户任务
     */
    public final static String FORUM_MISSION = "forum_mission";

    /**
     * 论坛用户积分
     */
    public final static String FORUM_SCORE = "forum_score";

}
