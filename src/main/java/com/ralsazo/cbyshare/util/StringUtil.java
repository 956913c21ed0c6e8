package com.ralsazo.cbyshare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * String helpers of the app: money formatting, "null"-aware emptiness checks, toasts, the SHA-1
 * of payment passwords, the third-party app ids, and opening screens from a link.
 */
public class StringUtil {

    /** WeChat open-platform app id and secret (placeholders: the real ones are not in the code). */
    public static final String WX_APP_ID = "wx_cbyshare_app_id";
    public static final String WX_AppSecret = "wx_cbyshare_app_secret";
    /** QQ (Tencent) open-platform app id (a placeholder as well). */
    public static final String TX_APP_ID = "1000000000";

    /** The app's own link scheme: cbyshare://ScreenName?extra=value opens that screen. */
    public static final String SCHEME = "cbyshare";
    // Screens are named by class name, so this helper does not tie itself to the screens' code.
    private static final String DETAIL_PAGE = "com.ralsazo.cbyshare.activity.DetailPageActivity";
    private static final String WEB_PAGE = "com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity";
    /**
     * Searched in order: an app screen wins over a forum screen of the same simple name.
     */
    private static final String[] SCREEN_PACKAGES = {"com.ralsazo.cbyshare.activity.",
            "com.ralsazo.cbyshare.forum.view.activity."};

    /**
     * Formats a number given as text with two decimals (half up), e.g. "12" gives "12.00";
     * text that is not a number gives "0.00".
     */
    public static String formateDouble(String number) {
        // A null number throws inside the try and also gives "0.00". "12.345" gives "12.35", " 7 "
        // gives "7.00", and "1e3" gives "1000.00".
        try {
            return new BigDecimal(number.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    public static void showToast(Context context, String msg) {
        ToastUtil.showShort(context, msg);
    }

    public static void showLongToast(Context context, String msg) {
        ToastUtil.showLong(context, msg);
    }

    public static String sha1(String text) {
        return SHA1.SHA1(text);
    }

    /** True when the text holds a value: not null, not empty and not the literal "null". */
    public static boolean isShow(String text) {
        // The check is case-sensitive: "NULL" counts as a value.
        return text != null && text.length() > 0 && !"null".equals(text);
    }

    public static boolean isEmpty(String text) {
        return !isShow(text);
    }

    /** The text re-encoded as UTF-8; it stays plain text, the request layer URL-encodes it. */
    public static String toUtf8(String text) {
        // A null text throws NullPointerException.
        try {
            return new String(text.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String format(Date date) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe. It uses the default
        // locale and time zone and a 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** Opens the product detail page of the given product. */
    public static void skipDetailPage(Context context, String childItemId) {
        Intent intent = new Intent().setClassName(context, DETAIL_PAGE);
        intent.putExtra("childItemId", childItemId);
        // Starting an activity from a non-activity context needs a new task, or the platform
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a link: a web address in WebviewShowActivity, an app link cbyshare://Name?k=v in the
     * screen of that simple class name (app or forum activities) with the query as string extras.
     */
    public static void skipPage(Activity activity, String url) {
        if (isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        if (SCHEME.equals(uri.getScheme())) {
            Intent intent = appIntent(activity, uri);
            if (intent != null) {
                activity.startActivity(intent);
            }
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            Intent intent = new Intent().setClassName(activity, WEB_PAGE);
            intent.putExtra("ShowLink", url.trim());
            activity.startActivity(intent);
        } else {
            LogUtils.i("StringUtil", "skipPage: unknown link " + url);
        }
    }

    /** As skipPage, but web addresses are loaded into the given WebView. */
    public static void skipPage(Activity activity, WebView webView, String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            webView.loadUrl(url);
        } else {
            skipPage(activity, url);
        }
    }

    /** The intent for an app link, or null when no screen of the manifest has that name. */
    private static Intent appIntent(Context context, Uri uri) {
        // The host is the simple class name, matched case-sensitively. getActivityInfo throws for
        // classes not declared in the manifest, so only declared screens open. A link without a
        // host looks for a class ending in ".null".
        for (String pkg : SCREEN_PACKAGES) {
            Intent intent = new Intent().setClassName(context, pkg + uri.getHost());
            try {
                context.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            return intent;
        }
        LogUtils.i("StringUtil", "skipPage: no screen for " + uri);
        return null;
    }
}
