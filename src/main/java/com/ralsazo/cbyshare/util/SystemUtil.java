/*
 * Static helpers for soft-keyboard hiding, bitmap download and PNG encoding, pull-to-refresh
 * labels, network checks, URL building, click debouncing and small SharedPreferences stores
 * ("refeCode", "saveinfo", "advertising", "customer_info" and the default file). User id, token,
 * store id, own code, pay-lock time and the notify flag are read from the AppAplication singleton.
 * The referral-code methods share the "refeCode" file: getters blank any code equal to the user's
 * own code, and the two-argument getter can also expire a code by the save time that setRefeCode
 * records. The pay-lock helpers compare the stored lock timestamp with the clock over a ten-minute
 * window.
 */
package com.ralsazo.cbyshare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.LoginActivity;
import com.ralsazo.cbyshare.activity.PhoneAuthenticationActivity;
import com.ralsazo.dataprocess.LogUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtil {
    public static String testVersion="";

    /**
     * Hides the keyboard for the focused view; when nothing has focus getCurrentFocus() returns
     * null, and the exception that follows is swallowed, so the call does nothing.
     */
    public static void hideInput(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Flips the application's notify flag and returns the new value read back through getMsgSound,
     * e.g. a stored true becomes false and false is returned.
     */
    public static boolean setMsgSound(Context context) {
        boolean msgSound = AppAplication.getNotifyTag();
        if (msgSound) {
            AppAplication.setNotifyTag(false);
        } else {
            AppAplication.setNotifyTag(true);
        }
        return getMsgSound(context);
    }

    public static boolean getMsgSound(Context context) {
        return AppAplication.getNotifyTag();
    }

    /**
     * Opens the URL with java.net.URL and buffers the whole body in memory through copy before
     * decoding, blocking the calling thread until done; an IOException returns null, and
     * BitmapFactory also yields null when the bytes are not an image.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {

        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // Needed before toByteArray: bytes still held in the 1024-byte buffer would otherwise
            // never reach dataStream and the image tail would be cut off.
            out.flush();

            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;

        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; only the count actually read is written,
     * so a short last chunk is not padded.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; when needRecycle is true the bitmap
     * is recycled right after compress and the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
                                        final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void initIndicator(PullToRefreshBase<?> pullToRefershListView,
                                     Boolean isAll)

    {
        // The time shown is fixed to GMT+8 whatever the device zone, e.g. 12:00:00 UTC displays as
        // 20:00:00; isAll is a boxed Boolean, so a null argument throws NullPointerException at
        // the branch below.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timeStr = format.format(new Date());

        ILoadingLayout startLabels = pullToRefershListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("刷新数据");// 刷新时
        startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
        startLabels.setLastUpdatedLabel("最后更新时间:" + timeStr);

        if (isAll) {
            ILoadingLayout endLabels = pullToRefershListView
                    .getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("已加载全部数据");// 刚上拉时，显示的提示
            endLabels.setReleaseLabel("已加载全部数据");// 上拉达到一定距离时，显示的提示
            endLabels.setRefreshingLabel("已加载全部数据");// 加载时
            endLabels.setLastUpdatedLabel("最后加载时间:" + timeStr);
            endLabels.setLoadingDrawable(null);

        } else {
            ILoadingLayout endLabels = pullToRefershListView
                    .getLoadingLayoutProxy(false, true);
            endLabels.setPullLabel("上拉加载.");// 刚上拉时，显示的提示
            endLabels.setRefreshingLabel("加载数据");// 加载时
            endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
            endLabels.setLastUpdatedLabel("最后加载时间:" + timeStr);
        }
    }
    /**
     * Each list that calls getFooterView keeps its own footer view, held in a tag on that list and
     * inflated with that caller's activity.
     */
    private static View footerView;
    /**
     * Besides labels it switches the mode: with isAll a footer row reading all data loaded is
     * shown and only pull-from-start stays enabled, otherwise pull-up labels return and Mode.BOTH
     * is set. The header time uses the device time zone, unlike initIndicator. Exceptions are
     * printed and swallowed.
     */
    public static void getFooterView(Activity activity,PullToRefreshListView pullToRefershListView,boolean isAll){
        try {
            final ListView listView = pullToRefershListView.getRefreshableView();
            final ILoadingLayout startLabels = pullToRefershListView.getLoadingLayoutProxy(true, false);
            startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
            startLabels.setRefreshingLabel("刷新数据");// 刷新时
            startLabels.setReleaseLabel("释放开始刷新");// 下来达到一定距离时，显示的提示
            startLabels.setLastUpdatedLabel("最后更新时间:"+new SimpleDateFormat("HH:mm:ss").format(new Date()));
            final ILoadingLayout endLabels = pullToRefershListView.getLoadingLayoutProxy(false, true);
            // The footer is cached in the list's tag and removed before each decision, so repeated
            // calls leave at most one copy attached; the same id keys the tag and finds the
            // TextView inside the footer layout.
            View footerView = (View) listView.getTag(R.id.pull_txt);
            if (footerView==null) {
                footerView = activity.getLayoutInflater().inflate(R.layout.pull_all_layout, null);
                listView.setTag(R.id.pull_txt, footerView);
            }else{
                listView.removeFooterView(footerView);
            }
            LogUtils.i("pull-on","getFooterView isAll:"+isAll);
            if(isAll){
                ((TextView)footerView.findViewById(R.id.pull_txt)).setText("已加载全部数据");
                listView.addFooterView(footerView);
                endLabels.setLoadingDrawable(null);
                pullToRefershListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }else{
                endLabels.setPullLabel("上拉加载");// 刚上拉时，显示的提示
                endLabels.setRefreshingLabel("加载数据");// 加载时
                endLabels.setReleaseLabel("释放开始加载");// 上拉达到一定距离时，显示的提示
                pullToRefershListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
            LogUtils.i("pull-on","getFooterViewsCount="+listView.getFooterViewsCount());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getOauthToken(
            Context context) {
        return AppAplication.getInstance().getToken().getAccess_token();
    }

    public static String
    getCustomerID(Context context) {
        return AppAplication.getInstance().getUserId_2();
    }

    /**
     * Logged in means only that the application holds a non-empty user id.
     */
    public static boolean checkLogined() {
        return !TextUtils.isEmpty(AppAplication.getInstance().getUserId_2());
    }

    public static String getStoreID(Context context) {
        return AppAplication.getInstance().getStoreId();
    }

    public static String getValidateCode(Context context) {
        return AppAplication.getInstance().getRecommenCode();
    }

    /**
     * The area id is stored as a string with "110101" as default; a stored non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    public static int getAreaID(Context context) {
        SharedPreferences areaIdPreference = context.getSharedPreferences(
                "defaultArea", Context.MODE_PRIVATE);
        String defaultAreaId = areaIdPreference.getString("defaultAreaId",
                "110101");
        return Integer.parseInt(defaultAreaId);
    }

    /**
     * Saves the code with its save time unless it equals the user's own code; with own code "A",
     * refeCode "A" is skipped and "B" is saved, and when the own code is empty any code is saved.
     * commit writes synchronously.
     */
    public static void setRefeCode(Context context, String refeCode) {
        if (TextUtils.isEmpty(getValidateCode(context))
                || !getValidateCode(context).equals(refeCode)) {
            SharedPreferences pre = context.getSharedPreferences(
                    "refeCode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("refeCode", refeCode);
            String nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            editor.putString("refeCodeTime",nowTime);
            editor.commit();
        }
    }

    /**
     * Returns "" when nothing is saved or the saved code equals the user's own code.
     */
    public static String getRefeCode(Context context) {
        SharedPreferences pre = context.getSharedPreferences("refeCode",Context.MODE_PRIVATE);
        String refeCode = pre.getString("refeCode", "");
        if (refeCode.equals(getValidateCode(context))) {
            refeCode = "";
        }
        return refeCode;
    }

    /**
     * Same filter as getRefeCode(Context), and with needCheckOverdue also returns "" once
     * isOverdue finds the code two or more days old.
     */
    public static String getRefeCode(Context context,boolean needCheckOverdue) {
        SharedPreferences pre = context.getSharedPreferences("refeCode",Context.MODE_PRIVATE);
        String refeCode = pre.getString("refeCode", "");
        if (refeCode.equals(getValidateCode(context))) {
            refeCode = "";
        }else if(needCheckOverdue&&isOverdue(context)){
            refeCode = "";
        }
        return refeCode;
    }

    /**
     * Returns false when no save time is stored or parsing fails; the catch swallows the error.
     */
    private static boolean isOverdue(Context context){
        boolean isOverdue = false;
        try {
            SharedPreferences pre = context.getSharedPreferences("refeCode", Context.MODE_PRIVATE);
            String refeCodeTime = pre.getString("refeCodeTime", "");
            if (!TextUtils.isEmpty(refeCodeTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String now = sdf.format(new Date());
                LogUtils.i("检查过期", now);
                Date savedDate = sdf.parse(refeCodeTime);
                Date nowDate = sdf.parse(now);
                long ms = nowDate.getTime() - savedDate.getTime();
                // Whole days, truncated: saved 47 h 59 min ago gives 1 day and is not overdue,
                // exactly 48 h gives 2 and is.
                int days = (int) (ms / (1000 * 60 * 60 * 24));
                LogUtils.i("检查过期", refeCodeTime + ",days=" + days);
                if (days >= 2) {
                    isOverdue = true;
                }
            }
        }catch (Exception e){}
        return isOverdue;
    }

    /**
     * Same own-code filter as setRefeCode, but the code is keyed by the product id in the
     * "refeCode" file and no save time is written; getProductRefeCode applies no age check.
     */
    public static void setProductRefeCode(Context context,String productID, String refeCode) {
        if (TextUtils.isEmpty(getValidateCode(context))
                || !getValidateCode(context).equals(refeCode)) {
            SharedPreferences pre = context.getSharedPreferences(
                    "refeCode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString(productID, refeCode);
            editor.commit();
        }
    }

    public static String getProductRefeCode(Context context,String productID) {
        SharedPreferences pre = context.getSharedPreferences("refeCode",Context.MODE_PRIVATE);
        String refeCode = pre.getString(productID, "");
        if (refeCode.equals(getValidateCode(context))) {
            refeCode = "";
        }
        return refeCode;
    }

    /**
     * Reads the versionName of the app's own package from PackageManager.
     */
    public static String getVersion(Context context)// 获取版本名
    {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info.versionName;
    }

    /**
     * 网络判断
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or no active network gives false; otherwise the active network's
        // isAvailable is returned, which is not the same test as isConnected.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Scans every network, not only the active one, and returns true at the first CONNECTED; a
     * missing manager or null list falls through to false. context must be non-null here, unlike
     * isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断手机是否WIFI联网
     */
    public static boolean getIsWIFI(Context pContext) {
        // True only when the active network is connected and its type name equals WIFI ignoring
        // case; mobile data, no network or a still-connecting state give false.
        ConnectivityManager manager = (ConnectivityManager) pContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String type = networkInfo.getTypeName();
            if (type.equalsIgnoreCase("WIFI")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * URLEncode
     */
    public static String encode(String paramString) {
        // Form-style UTF-8 percent-encoding, so a space becomes +; UTF-8 is a required Java
        // charset, so the catch path returning the input unchanged is not expected to run.
        try {
            paramString = URLEncoder.encode(paramString, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return paramString;
    }

    /**
     * 加上 OauthId 和 Oauth_Token
     */
    public static String addOauthOnURL(Activity at, String URL) {
        // Appends both parameters without a separator or encoding, so the caller must pass a URL
        // ending in ? or &, e.g. "list?" becomes "list?oauthId=7&oauth_token=abc".
        URL += "oauthId=" + SystemUtil.getCustomerID(at) + "&oauth_token="
                + SystemUtil.getOauthToken(at);
        return URL;
    }



    /**
     * 反应最后点击时间
     */
    private static long lastClickTime;

    /**
     * The timestamp is static and shared by every caller. A click within 800 ms of the last
     * accepted one returns true and leaves the timestamp alone, so a burst is timed from its first
     * click: clicks at 1000, 1500 and 1900 ms are accepted, rejected (500) and accepted (900). A
     * timeD of 0 or less is accepted.
     */
    public static boolean isFastDoubleClick()
    {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;

        if (0 < timeD && timeD < 800)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 获取本地保存的门店地址
     */
    public static JSONObject getStoreAddress(Context context) {
        // Returns null when nothing is stored or the stored text is not valid JSON.
        SharedPreferences myData = context.getSharedPreferences("saveinfo",
                Context.MODE_PRIVATE);
        try {
            if (!"".equals(myData.getString("store_address", ""))) {
                return new JSONObject(myData.getString(
                        "store_address", ""));
            } else {
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites the single cached address that getStoreAddress reads and deleteStoreAddress
     * removes.
     */
    public static void setStoreAddress(Context context, JSONObject data) {
        SharedPreferences myData = context.getSharedPreferences("saveinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        editor.putString("store_address", data.toString());
        editor.commit();
    }

    public static void deleteStoreAddress(Context context) {
        SharedPreferences myData = context.getSharedPreferences("saveinfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        editor.remove("store_address");
        editor.commit();
    }

    /**
     * 设置本地广告数据
     */
    public static void setAD(Context context, JSONObject jsonObject) {
        // Flattens the ad JSON into five string keys; optString stores "" for missing fields, so
        // getAD later returns empty strings for them rather than dropping them.
        SharedPreferences myData = context.getSharedPreferences("advertising",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myData.edit();
        editor.putString("ad_img", jsonObject.optString("pic_url"));
        editor.putString("ad_productid", jsonObject.optString("product_id"));
        editor.putString("ad_type", jsonObject.optString("ad_type"));
        editor.putString("ad_web", jsonObject.optString("web_url"));
        editor.putString("ad_theme", jsonObject.optString("theme"));
        editor.commit();
    }

    /**
     * 获取本地保存的广告数据
     */
    public static JSONObject getAD(Context context) {
        // Rebuilds the JSON under the original field names; only the presence of ad_img decides
        // whether an ad was saved, giving null otherwise.
        JSONObject jsonObject = new JSONObject();
        SharedPreferences myData = context.getSharedPreferences("advertising",
                Context.MODE_PRIVATE);
        if (myData != null) {
            if (myData.contains("ad_img")) {
                try {
                    LogUtils.i("tag", myData.toString()
                            + myData.getString("ad_img", "ad_img"));
                    jsonObject.put("pic_url",
                            myData.getString("ad_img", null));
                    jsonObject.put(
                            "product_id",
                            myData.getString("ad_productid", null));
                    jsonObject.put("ad_type",
                            myData.getString("ad_type", null));
                    jsonObject.put("web_url",
                            myData.getString("ad_web", null));
                    jsonObject.put("theme",
                            myData.getString("ad_theme", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                jsonObject = null;
            }

        } else {
            jsonObject = null;
        }
        return jsonObject;
    }
    /**
     * Returns true after starting a screen the user must pass first: LoginActivity when there is
     * no user id, or a warning toast plus PhoneAuthenticationActivity when the phone number is
     * empty. Returns false only when both are present.
     */
    public static boolean goAuthPhone(Activity context){
        boolean needAuth = true;
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            /** 去登录 */
            context.startActivity(new Intent(context,LoginActivity.class));
        } else if (TextUtils.isEmpty(AppAplication.getInstance().getUserPhoneNum())) {
            /** 去认证 */
            ToastCenterUtil.warningShowShort(context,"请认证手机号");
            context.startActivity(new Intent(context,PhoneAuthenticationActivity.class));
        }else{
            needAuth = false;
        }
        return needAuth;
    }
    /** 处理的商家列表  设置 */
    public static void setStoreJson(Context context, JSONArray array){
        /** Preferences 保存xml文件 ， 只保存key-value格式值 */
        SharedPreferences
                pres =   PreferenceManager.getDefaultSharedPreferences(context);
        // Uses the default preferences file rather than the named ones above; getStoreJson reads
        // the same storeJson key.
        SharedPreferences.Editor editor = pres.edit();
        editor.putString("storeJson",array.toString());
        editor.commit();
    }
    /** 处理的商家列表  获取 */
    public static JSONArray getStoreJson(Context context){
        // Null when the key is missing, empty or not a JSON array.
        SharedPreferences
                pres =   PreferenceManager.getDefaultSharedPreferences(context);
        try {
            if(!TextUtils.isEmpty(pres.getString("storeJson",""))) {
                return new JSONArray(pres.getString("storeJson",""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }





    /**--------------------------支付锁 判断--------------------------*/
    public static boolean isInPayLockTime(Context context){
        // Locked while the stored epoch-ms lock time lies less than 600000 ms (ten minutes) in the
        // past; an empty value becomes 0, far in the past, and a future time gives a negative
        // difference, both unlocked. A non-numeric value makes Long.valueOf throw.
        boolean isInLockTime;
        String lastLockTime = AppAplication.getInstance().getPayLockTime();
        Long lLastLockTime = TextUtils.isEmpty(lastLockTime) ? 0 : Long.valueOf(lastLockTime);
        long nowTime = System.currentTimeMillis();
        long timeD = nowTime - lLastLockTime;

        if (timeD < 600000 && timeD > 0) {
            isInLockTime = true;
        }else{
            isInLockTime = false;
        }
        return isInLockTime;
    }
    /**
     * 获取距离上次支付锁定过了几分钟
     */
    public static int getPayLockTimeD(){
        // Whole minutes elapsed inside the lock window, 0 to 9, e.g. 9 min 59 s gives 9; outside
        // the window it returns 11, which no in-window count reaches. An empty value defaults to 1
        // ms, also outside.
        String lastLockTime = AppAplication.getInstance().getPayLockTime();
        Long lLastLockTime = TextUtils.isEmpty(lastLockTime) ? 1 : Long.valueOf(lastLockTime);
        long nowTime = System.currentTimeMillis();
        long timeD = nowTime - lLastLockTime;

        if (timeD < 600000 && timeD > 0) {
            return (int) (timeD / 60000);
        }else{
            return 11;
        }
    }

    /**
     * Reads the old day, stores today's MM-dd on every call, then compares, so only the first call
     * of a new day, or the first call ever, returns true. With no year stored, a last reminder on
     * the same date one year earlier counts as today and gives false.
     */
    public static boolean getIsNeedPayReminder(Context context){
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        SharedPreferences pre = context.getSharedPreferences("customer_info", Context.MODE_PRIVATE);
        String lastTime = pre.getString("payReminder","");
        String nowTime = sdf.format(new Date());
        SharedPreferences.Editor editor = pre.edit();
        editor.putString("payReminder",nowTime);
        editor.commit();
        if (!TextUtils.isEmpty(lastTime)){
            if (!nowTime.equals(lastTime)){
                return true;
            }
        }else{
            return true;
        }
        return false;
    }
}
