/*
 * Sets up process-wide services when the app starts and stores the user and session state.
 * onCreate registers a crash handler and gives two certificate configurations to the request
 * manager. It then publishes the singleton and the default SharedPreferences, creates a picture
 * directory on external storage, fixes a device id and configures the image loader. Most other
 * methods read or write a single key through SpUtils, using the singleton as context and returning
 * a fixed default when the key is absent. The token and notify-flag methods use the static
 * preferences directly. Both instance and preferences are assigned only in onCreate, so every
 * accessor depends on onCreate having run.
 */
package com.ralsazo.cbyshare;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsazo.cbyshare.model.TokenInfo;
import com.ralsazo.cbyshare.util.CrashHandler;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.fether.DataProcessApi;
import com.ralsazo.net.CertificateConfig;
import com.ralsazo.process.RequestManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAplication extends MultiDexApplication {
	/**
	 * Null until onCreate assigns it. Every SpUtils call in this class passes it as the Context.
	 */
	private static AppAplication instance;
	/**
	 * Default SharedPreferences. The token and notify-flag methods use it directly, while the
	 * other accessors go through SpUtils.
	 */
	public static SharedPreferences preferences;
	public static File cbyshareDir;  // 在SD卡上创建一个目录用于保存大图，若有则无需创建
	public static ArrayList<Activity> list = new ArrayList<>();

	public void onCreate() {
		super.onCreate();

		// Registered before the rest of startup, so the handler is in place while the later setup
		// steps run.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		
		// Pairs the mall client constants with a certificate password and a token-refresh
		// endpoint. RequestManager receives the result below.
		CertificateConfig mallConfig = new CertificateConfig
				.Builder()
				.config(DataProcessApi.TC_CLIENT_Mall,
						DataProcessApi.KC_CLIENT_Mall,
						"MALL_CERT_PASSWORD")
				.setRefleshTokenUrl("https://api.carshare.example:8443/user-loginssl")
				.build();

		// Built the same way as the mall configuration, with the forum client constants and the
		// same refresh endpoint.
		CertificateConfig forumConfig = new CertificateConfig
				.Builder()
				.config(DataProcessApi.TC_CLIENT_FORUM,
						DataProcessApi.KC_CLIENT_FORUM,
						"FORUM_CERT_PASSWORD")
				.setRefleshTokenUrl("https://api.carshare.example:8443/user-loginssl")
				.build();

		// Both configurations are handed over together, in mall-then-forum order, with the
		// application context.
		RequestManager.getInstance().init(getApplicationContext(),mallConfig,forumConfig);
		// Must precede the SpUtils calls below. Those calls, and getDeviceID inside
		// setUdid(getDeviceID()), pass instance as their Context.
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		/**
		 * 获取SD卡的根目录
		 */
		cbyshareDir = new File(Environment.getExternalStorageDirectory(),
				"demovendor/cbyshareDir/picture"); // 连接两个路径
		// mkdirs also creates any missing parent directories under the external storage root.
		if (!cbyshareDir.exists()) { // 若文件不存在
			cbyshareDir.mkdirs(); // 创建目录
		}
		// Stores the absolute picture-directory path under the "picture" key, so other code can
		// read it through SpUtils.
		SpUtils.put(getApplicationContext(), "picture", cbyshareDir.getAbsolutePath());
		// If no udid is stored yet, getDeviceID generates and stores one. setUdid then writes the
		// same value again, so the stored udid always matches the returned one.
		setUdid(getDeviceID());
		initImageLoader(getApplicationContext());

	}

	/**
	 * 图片加载缓存设置
	 */
	private void initImageLoader(Context context) {
		/**
		 * 缓存文件的目录
		 */
		File cacheDir = new File("/storage/emulated/0/demovendor/cbyshare/cacheFileDir");
		// Uses three loader threads at two below normal priority. Only one decoded size per image
		// URI is kept in memory. The disk-cache size is 50 * 1024 * 1024 = 52,428,800 bytes. LIFO
		// means the most recently requested image is served first, which favours the items
		// currently on screen.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3) // default
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(10)).memoryCacheSize(10)
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO) // LIFO后进先出
				.discCacheFileCount(100) // 缓存的文件数量
				/*
				 * 自定义缓存路径
				 */
				.discCache(new UnlimitedDiskCache(cacheDir, null, new MyMd5FileNameGenerator()))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5000, 30000)) // connectTimeout(5s),
																				// readTimeout(30s)
																				// 超时时间
				.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every later
		// load in the app.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Names each disk-cache file after the MD5 digest of the image URI, written as 32 lowercase
	 * hex characters.
	 */
	class MyMd5FileNameGenerator extends Md5FileNameGenerator {

		@Override
		public String generate(String imageUri) {
			// getBytes uses the platform default charset, so the digest, and with it the file
			// name, follows that charset.
			byte[] md5 = getMD5(imageUri.getBytes());

			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < md5.length; offset++) {
				// Java bytes are signed, so negative values get 256 added to fall in 0..255.
				// Values below 16 get a leading zero so each byte gives exactly two hex digits.
				// For example, -1 becomes 255, written "ff", and 10 becomes "0a".
				int i = md5[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			return buf.toString();
		}

		/**
		 * Returns the 16-byte MD5 digest of data. If the MD5 algorithm is unavailable, the
		 * exception is logged and null is returned.
		 */
		private byte[] getMD5(byte[] data) {
			byte[] hash = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(data);
				hash = digest.digest();
			} catch (NoSuchAlgorithmException e) {
				L.e(e);
			}

			return hash;
		}
	}

	public static AppAplication getInstance() {
		return instance;
	}

	/**
	 * token 标记
	 * 
	 * @return
	 */
	public TokenInfo getToken() {
		// Each field defaults to an empty string, so a TokenInfo is returned even before any token
		// has been saved.
		String access_token = preferences.getString("access_token", "");
		String refresh_token = preferences.getString("refresh_token", "");
		String error = preferences.getString("error", "");
		String error_description = preferences.getString("error_description", "");
		return new TokenInfo(access_token, refresh_token, error, error_description);
	}

	/**
	 * token 标记
	 * 
	 * @param token
	 */
	public void setToken(TokenInfo token) {
		// A token with an empty or null access token is ignored completely, and its error fields
		// are not stored either.
		if (!TextUtils.isEmpty(token.getAccess_token())) {
			SharedPreferences.Editor editor = preferences.edit();
			// The same editor is reused, and each commit writes all edits made so far
			// synchronously. After the four calls, all four keys are stored.
			editor.putString("access_token", token.getAccess_token()).commit();
			editor.putString("refresh_token", token.getRefresh_token()).commit();
			editor.putString("error", token.getError()).commit();
			editor.putString("error_description", token.getError_description()).commit();
		}
	}

	/**
	 * 用户手机号key
	 */
	public String getUserPhoneNum() {
		String phone;
		// Prefers the registered phone number. If that is empty, it falls back to the
		// authenticated number, and if both are empty it returns "".
		phone = (String) SpUtils.get(instance, "phone_num", "");
		String authPhone = (String) SpUtils.get(instance, "auth_phone_num", "");
		if (TextUtils.isEmpty(phone)) {
			phone = authPhone;
		}
		return phone;
	}

	/**
	 * 手机号 key
	 * 
	 * @return
	 */
	public String getPhoneNum() {
		return (String) SpUtils.get(instance, "phone_num", "");
	}

	/**
	 * 注册输入正确的手机号时，设置的key
	 * 
	 * @param phone_num
	 */
	public void setPhoneNum(String phone_num) {
		SpUtils.put(instance, "phone_num", phone_num);
	}

	/**
	 * 认证手机号 key
	 */
	public String getAuthPhoneNum() {
		return (String) SpUtils.get(instance, "auth_phone_num", "");
	}

	/**
	 * 是否认证，已认证,数据自动保存
	 */
	public void setAuthPhoneNum(String auth_phone_num) {
		SpUtils.put(instance, "auth_phone_num", auth_phone_num);
	}

	/**
	 * 用户密码 key
	 */
	public String getPassword() {
		return (String) SpUtils.get(instance, "password", "");
	}

	/**
	 * 登录成功保存 key
	 */
	public void setPassword(String password) {
		SpUtils.put(instance, "password", password);
	}

	/**
	 * 开户密码key
	 * 
	 * @return
	 */
	public String getOpenPwd() {
		return (String) SpUtils.get(instance, "open_pwd", "");
	}

	public void setOpenPwd(String open_pwd) {
		SpUtils.put(instance, "open_pwd", open_pwd);
	}

	/**
	 * 开户名key
	 * 
	 * @return
	 */
	public String getOpenName() {
		return (String) SpUtils.get(instance, "open_name", "");
	}

	public void setOpenName(String open_name) {
		SpUtils.put(instance, "open_name", open_name);
	}

	/**
	 * 用户名 key
	 */
	public String getUserName() {
		return (String) SpUtils.get(instance, "user_name", "");
	}

	/**
	 * 输入密码登录后，个人信息保存用户名
	 * 
	 * @param user_name
	 */
	public void setUserName(String user_name) {
		SpUtils.put(instance, "user_name", user_name);
	}

	/**
	 * 个人信息保存家地址
	 */
	public String getHomeAddress() {
		return (String) SpUtils.get(instance, "home_address", "");
	}

	public void setHomeAddress(String home_address) {
		LogUtils.i("setHomeAddress", home_address);
		SpUtils.put(instance, "home_address", home_address);
	}

	/**
	 * 头像 key
	 */
	public String getPhoto() {
		return (String) SpUtils.get(instance, "photo", "");
	}

	/**
	 * 保存个人信息的头像
	 */
	public void setPhoto(String photo) {
		SpUtils.put(instance, "photo", photo);
	}

	/**
	 * storeid key
	 */
	public String getStoreId() {
		return (String) SpUtils.get(instance, "storeid", "");
	}

	/**
	 * 保存storeid
	 */
	public void setStoreId(String storeId) {
		SpUtils.put(instance, "storeid", storeId);
	}

	/**
	 * 认证的头像信息key
	 */
	public String getAvatar() {
		return (String) SpUtils.get(instance, "avatar_url", "");
	}

	/**
	 * 个人信息保存头像的key
	 */
	public void setAvatar(String avatar_url) {
		SpUtils.put(instance, "avatar_url", avatar_url);
	}

	/**
	 * 积分key
	 */
	public String getForumScore() {
		return (String) SpUtils.get(instance, "forum_score", "");
	}

	/**
	 * 积分
	 */
	public void setForumScore(String forumScore) {
		SpUtils.put(instance, "forum_score", forumScore);
	}

	/**
	 * 论坛地址key
	 */
	public String getForumUrl() {
		return (String) SpUtils.get(instance, "forum_url", "");
	}

	/**
	 * 论坛地址key
	 */
	public void setForumUrl(String forumUrl) {
		SpUtils.put(instance, "forum_url", forumUrl);
	}

	/**
	 * 登录类型key
	 */
	public String getForumLoginType() {
		return (String) SpUtils.get(instance, "forum_login_type", "");
	}

	/**
	 * 登录类型
	 */
	public void setForumLoginType(String forumLoginType) {
		SpUtils.put(instance, "forum_login_type", forumLoginType);
	}

	/**
	 * 签名key
	 */
	public String getForumSignature() {
		return (String) SpUtils.get(instance, "forum_signature", "");
	}

	/**
	 * 签名
	 */
	public void setForumSignature(String forumSignature) {
		SpUtils.put(instance, "forum_signature", forumSignature);
	}

	/**
	 * 任务key
	 */
	public String getForumMission() {
		return (String) SpUtils.get(instance, "forum_mission", "");
	}

	/**
	 * 任务
	 */
	public void setForumMission(String forumMission) {
		SpUtils.put(instance, "forum_mission", forumMission);
	}

	/**
	 * FORUM_EXPIRETIME key
	 */
	public String getForumExpiretime() {
		return (String) SpUtils.get(instance, "forum_expire_time", "");
	}

	/**
	 * FORUM_EXPIRETIME
	 */
	public void setForumExpiretime(String forumEXPIRETIME) {
		SpUtils.put(instance, "forum_expire_time", forumEXPIRETIME);
	}

	/**
	 * FORUM_Avatar key
	 */
	public String getForumId() {
		// Reads the "forum_avatar" key, the same key setForumId writes, so the two calls
		// round-trip the value.
		return (String) SpUtils.get(instance, "forum_avatar", "");
	}

	/**
	 * FORUM_Avatar
	 */
	public void setForumId(String forumId) {
		SpUtils.put(instance, "forum_avatar", forumId);
	}

	/**
	 * 论坛token key
	 */
	public String getForumToken() {
		return (String) SpUtils.get(instance, "forum_token", "");
	}

	/**
	 * 论坛token
	 */
	public void setForumToken(String forumToken) {
		SpUtils.put(instance, "forum_token", forumToken);
	}

	/**
	 * user_id key
	 */
	public String getUserId_2() {
		// Reads the "user_id" key written by setUserId, defaulting to an empty string.
		String userId = (String) SpUtils.get(instance, "user_id", "");
		return userId;
	}

	/**
	 * 保存登录成功返回的userid,唯一标示
	 */
	public void setUserId(String user_id) {
		SpUtils.put(instance, "user_id", user_id);
	}

	/**
	 * 交易流水号
	 */
	public String getTradeNo() {
		return (String) SpUtils.get(instance, "trade_no", "");
	}

	/**
	 * 保存交易流水号
	 * 
	 * @param trade_no
	 */
	public void setTradeNo(String trade_no) {
		SpUtils.put(instance, "trade_no", trade_no);
	}

	/**
	 * 判断是否开户
	 * 
	 * @return
	 */
	public int getUserStatus() {
		// Returns -1 when no status has been stored. The default's type decides the cast, so the
		// key must hold an Integer.
		return (Integer) SpUtils.get(instance, "status", -1);
	}

	public void setUserStatus(int userstatus) {
		SpUtils.put(instance, "status", userstatus);
	}

	/**
	 * 支付锁定时长
	 */
	public void setPayLockTime(String lockTime) {
		SpUtils.put(instance, "pay_locktime", lockTime);
	}

	public String getPayLockTime() {
		return (String) SpUtils.get(instance, "pay_locktime", "");
	}

	/**
	 * 指纹开启时间
	 * 
	 * @return
	 */
	public String getFingerTimeCount() {
		return (String) SpUtils.get(instance, "fingerprint_timecount", "");
	}

	public void setFingerTimeCount(String timeCount) {
		SpUtils.put(instance, "fingerprint_timecount", timeCount);
	}

	/**
	 * 支付密码开启时间
	 * 
	 * @return
	 */
	public String getPasswordTimeCount() {
		return (String) SpUtils.get(instance, "password_timecount", "");
	}

	public void setPasswordTimeCount(String timeCount) {
		SpUtils.put(instance, "password_timecount", timeCount);
	}

	/**
	 * 用户是否登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Defaults to false, so a fresh install reads as logged out.
		return (Boolean) SpUtils.get(instance, "isLogin", false);
	}

	public void setIsLogin(boolean isLogin) {
		SpUtils.put(instance, "isLogin", isLogin);
	}

	public String getUdid() {
		// Delegates to getDeviceID, so the first call generates and stores an id if none exists
		// yet.
		return getDeviceID();
	}

	/**
	 * 设置设备udid
	 * 
	 * @param udid
	 */
	public void setUdid(String udid) {
		SpUtils.put(instance, "udid", udid);
	}

	/**
	 * 个人中心邮箱
	 * 
	 * @return
	 */
	public String getEmail() {
		return (String) SpUtils.get(instance, "email", "");
	}

	public void setEmail(String email) {
		SpUtils.put(instance, "email", email);
	}

	public String getBidId() {
		return (String) SpUtils.get(instance, "bid_id", "");
	}

	/**
	 * 竞标id
	 * 
	 * @param bid_id
	 */
	public void setBidId(String bid_id) {
		SpUtils.put(instance, "bid_id", bid_id);
	}

	/**
	 * 支付竞标id
	 * 
	 * @param bid_id_pay
	 */
	public void setBidIdPay(String bid_id_pay) {
		SpUtils.put(instance, "bid_id_pay", bid_id_pay);
	}

	public String getBidIdPay() {
		return (String) SpUtils.get(instance, "bid_id_pay", "");
	}

	/**
	 * 任务id
	 */
	public String getTaskId() {
		return (String) SpUtils.get(instance, "task_id", "");
	}

	/**
	 * 任务id
	 * 
	 * @param task_id
	 */
	public void setTaskId(String task_id) {
		SpUtils.put(instance, "task_id", task_id);
	}

	public int getFocuseId() {
		// Returns 0 when no focus id has been stored.
		return (Integer) SpUtils.get(instance, "focuse_id", 0);
	}

	/**
	 * @param FocuseId
	 */
	public void setFocuseId(int FocuseId) {
		SpUtils.put(instance, "focuse_id", FocuseId);
	}

	public String getPId() {
		return (String) SpUtils.get(instance, "p_id", "");
	}

	/**
	 * @param p_id
	 */
	public void setPId(String p_id) {
		SpUtils.put(instance, "p_id", p_id);
	}

	public String getOrderStatus() {
		return (String) SpUtils.get(instance, "order_status", "");
	}

	/**
	 * 订单状态
	 */
	public void setOrderStatus(String order_status) {
		SpUtils.put(instance, "order_status", order_status);
	}

	/**
	 * 中心名称getMcName
	 * 
	 * @return
	 */
	public String getMcName() {
		return (String) SpUtils.get(instance, "mc_name", "");
	}

	public void setMcName(String mc_name) {
		SpUtils.put(instance, "mc_name", mc_name);
	}

	/**
	 * 是否开启轮询
	 * 
	 * @return
	 */
	public boolean isPolling() {
		// Polling reads as off until setIsPolling(true) is called.
		return (Boolean) SpUtils.get(instance, "is_polling", false);
	}

	public void setIsPolling(boolean is_polling) {
		SpUtils.put(instance, "is_polling", is_polling);
	}

	/**
	 * 当前的设备编号
	 */
	private String getDeviceID() {
		// Returns the stored udid if one exists. Otherwise it builds a new one and persists it, so
		// the same value is returned on every later call.
		String udidString = (String) SpUtils.get(instance, "udid", "");
		String uuid = "";
		if (TextUtils.isEmpty(udidString)) {
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (tm != null) {
				try {
					// getDeviceId may return null or empty, and TextUtils.isEmpty catches both. It
					// can also throw, for example a SecurityException when the phone-state
					// permission is missing; that case leaves uuid empty.
					if (!TextUtils.isEmpty(tm.getDeviceId()))
						uuid = tm.getDeviceId();
				} catch (Exception e) {
					uuid = "";
				}
			}
			// The fallback applies whenever no telephony service exists, the call throws, or it
			// returns nothing usable.
			if (uuid.equals("")) { // 如果获取不到imei的话，我们就用UUID
				// A random UUID is a 36-character string such as a 8-4-4-4-12 hex layout. It is
				// stored next, so it stays stable until app data is cleared.
				UUID u = UUID.randomUUID();
				uuid = u.toString();
			}
			udidString = uuid;
			setUdid(udidString);
		}
		return udidString;
	}

	/**
	 * 设置电话拨打的时间
	 * 
	 * @param callTime
	 */
	public void setCallTime(String callTime) {
		SpUtils.put(instance, "call_time", callTime);
	}

	/**
	 * 电话拨打的时间
	 *
	 * @return
	 */
	public String getCallTime() {
		return (String) SpUtils.get(instance, "call_time", "");
	}

	public void setRecommenCode(String recommenCode) {
		SpUtils.put(instance, "recommendCode", recommenCode);
	}

	public String getRecommenCode() {
		return (String) SpUtils.get(instance, "recommendCode", "");
	}

	public void setOtherRecommenCode(String otherValidateCode) {
		SpUtils.put(instance, "otherValidateCode", otherValidateCode);
	}

	public String getOtherRecommenCode() {
		return (String) SpUtils.get(instance, "otherValidateCode", "");
	}

	/**
	 * 默认的车 url
	 */
	public void setDefaultCarUrl(String carUrl) {
		SpUtils.put(instance, "default_car_url", carUrl);
	}

	public String getDefaultCarUrl() {
		return (String) SpUtils.get(instance, "default_car_url", "");
	}

	/**
	 * 默认车型 carName
	 */
	public void setDefaultCarNickName(String carName) {
		SpUtils.put(instance, "default_car_nickname", carName);
	}

	public String getDefaultCarNickName() {
		// Returns the Chinese default nickname until a car nickname has been saved.
		return (String) SpUtils.get(instance, "default_car_nickname", "我的爱车");
	}

	/**
	 * 默认车型 id
	 */
	public void setDefaultCarId(int id) {
		SpUtils.put(instance, "default_car_id", id);
	}

	public int getDefaultCarId() {
		// Returns 0 when no default car has been chosen.
		return (Integer) SpUtils.get(instance, "default_car_id", 0);
	}

	/**
	 * isYangCheOrder
	 * 
	 * @param isYangCheOrder
	 */
	public void setIsYangCheOrder(boolean isYangCheOrder) {
		SpUtils.put(instance, "isYangCheOrder", isYangCheOrder);
	}

	public boolean getIsYangCheOrder() {
		// Defaults to false when the flag has never been set.
		return (Boolean) SpUtils.get(instance, "isYangCheOrder", false);
	}

	/**
	 * nowRescueType
	 * 
	 * @param rescueType
	 */
	public void setNowRescueType(String rescueType) {
		SpUtils.put(instance, "nowRescueType", rescueType);
	}

	public String getNowRescueType() {
		return (String) SpUtils.get(instance, "nowRescueType", "");
	}

	/**
	 * 添加次数 isNotificeNotificationClose
	 */
	public void setNotificationClose(int conut) {
		SpUtils.put(instance, "isNotificeNotificationClose", conut);
	}

	public int getNotificationClose() {
		// Returns 0 until a count has been stored, so callers can compare it against their own
		// limit.
		return (Integer) SpUtils.get(instance, "isNotificeNotificationClose", 0);
	}

	/**
	 * 个人信息保存真实姓名
	 */
	public String getRealName() { return (String) SpUtils.get(instance,
	"real_name","");
	}

	public void setRealName(String realName) {
		SpUtils.put(instance, "real_name", realName);
	}

	/**
	 * 个人信息保存生日日期
	 */
	public String getBirthday() {
		return (String) SpUtils.get(instance, "birthday", "");
	}

	public void setBirthday(String birthday) {
		SpUtils.put(instance, "birthday", birthday);
	}

	/**
	 * 个人信息保存性别
	 */
	public String getSex() {
		return (String) SpUtils.get(instance, "sex", "");
	}

	public void setSex(String sex) {
		SpUtils.put(instance, "sex", sex);
	}

	/**
	 * 登录方式 0 为手机号 weixin 为微信 qq为QQ
	 * 
	 * @return
	 */
	public String getLoginType() {
		return (String) SpUtils.get(instance, "login_type", "");
	}

	/**
	 * 个人信息保存登录方式
	 */
	public void setLoginType(String login_type) {
		SpUtils.put(instance, "login_type", login_type);
	}

	/**
	 * 第三方登录昵称
	 */
	public String getThirdNickname() {
		return (String) SpUtils.get(instance, "third_nickname", "");
	}

	/**
	 * 个人信息保存第三方登录昵称
	 */
	public void setThirdNickname(String thirdNickname) {
		SpUtils.put(instance, "third_nickname", thirdNickname);
	}

	/**
	 * 第三方登录头像
	 */
	public String getThirdAvatar() {
		return (String) SpUtils.get(instance, "third_avatar", "");
	}

	/**
	 * 个人信息保存第三方登录头像
	 */
	public void setThirdAvatar(String thirdAvatar) {
		SpUtils.put(instance, "third_avatar", thirdAvatar);
	}

	/**
	 * 第三方登录	unionid
	 *
	 * @return
	 */
	public String getThirdUnionid() {
		return (String) SpUtils.get(instance, "third_unionid", "");
	}

	/**
	 * 个人信息保存第三方登录	unionid
	 */
	public void setThirdUnionid(String thirdUnionid) {
		SpUtils.put(instance, "third_unionid", thirdUnionid);
	}

	/**
	 * 第三方登录	openid
	 *
	 * @return
	 */
	public String getThirdOpenid() {
		return (String) SpUtils.get(instance, "third_openid", "");
	}

	/**
	 * 个人信息保存第三方登录	openid
	 */
	public void setThirdOpenid(String thirdOpenid) {
		SpUtils.put(instance, "third_openid", thirdOpenid);
	}

	public static void setNotifyTag(boolean tag) {
		// commit writes synchronously and returns only after the flag is stored.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("notifyTag", tag);
		editor.commit();
	}

	public static boolean getNotifyTag() {
		// Defaults to true, so notification sound reads as on until it is switched off.
		return preferences.getBoolean("notifyTag", true);
	}

	/**
	 * 消息提示开关
	 *
	 * @return
	 */
	public static boolean setMsgSound(Context context) {
		// Flips the stored flag and returns the new value. For example, a stored true is written
		// as false and false is returned.
		boolean tag = getNotifyTag();
		if (tag) {
			setNotifyTag(false);
		} else {
			setNotifyTag(true);
		}
		return getMsgSound(context);
	}

	public static boolean getMsgSound(Context context) {
		return getNotifyTag();
	}

	/**
	 * 设置默认站点
	 *
	 * @param storeString
	 */
	public static void setDefaultStoreId(String storeString) {
		SpUtils.put(instance, "default_store", storeString);
	}

	/**
	 * 获取默认站点ID
	 *
	 * @return
	 */
	public static String getDefaultStoreId() {
		// getDefaultStore returns null when nothing is stored or the JSON is invalid, and this
		// method turns that into "". optString also gives "" when the storeId field is missing.
		JSONObject jsonObject = getDefaultStore();
		if (jsonObject != null) {
			return jsonObject.optString("storeId");
		}else{
			return "";
		}
	}

	/**
	 * 获取默认站点信息
	 *
	 * @return
	 */
	public static JSONObject getDefaultStore() {
		// Parses the string saved by setDefaultStoreId. Returns null when nothing is stored or
		// when parsing fails, in which case the stack trace is printed.
		String storeString = (String) SpUtils.get(instance, "default_store", "");
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(storeString)) {
			try {
				jsonObject = new JSONObject(storeString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
}
