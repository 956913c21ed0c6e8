/*
 * Shows a page named by Intent extras in a WebView, with a title bar and an optional share button.
 * onCreate binds the views and installs the WebViewClient first, because getData toggles tvShare
 * and showData loads the link. Each finished page caches its title, then runs JavaScript that
 * calls showSource through the "local_obj" bridge with the innerHTML of two page elements. The
 * share button builds a ThirdShareActivity intent that prefers these page-derived values over the
 * extras and uses fixed text when both are empty. The back key steps through WebView history
 * before leaving the screen.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.activity.ThirdShareActivity;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewShowActivity extends BaseActivity {
    String title;
    TextView tvTitle;
    TextView tvShare;
    ImageView ivBack;
    WebView webView;
    String showLink;
    String shareImg;
    String shareUrl;
    boolean isItemClicked = false;
    String xmlTitle;
    String xmlShareFlag;
    String xmlDescription;
    String description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_show);
        setViews();
        setListeners();
        getData();
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isItemClicked = false;
    }

    private void getData() {
        title = getIntent().getStringExtra("Title");
        showLink = getIntent().getStringExtra("ShowLink");
        shareImg = getIntent().getStringExtra("ShareImg");
        shareUrl = getIntent().getStringExtra("shareUrl");
        if (TextUtils.isEmpty(shareUrl)) {
            // INVISIBLE hides the share button without freeing its space in the bar when no
            // shareUrl extra was given.
            tvShare.setVisibility(View.INVISIBLE);
        } else {
            tvShare.setVisibility(View.VISIBLE);
        }
        description = getIntent().getStringExtra("Description");
    }

    private void setViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvShare = (TextView) findViewById(R.id.tvShare);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        webView = (WebView) findViewById(R.id.wvShow);
        webView.getSettings().setJavaScriptEnabled(true);
        // The activity itself is the bridge object, so page scripts reach it as window.local_obj;
        // showSource is the annotated method they call.
        webView.addJavascriptInterface(this, "local_obj");
        webView.setWebViewClient(new WebViewClient() {//启用本地webviewclient可以使url跳转在本地显示
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                // 忽略快速重复点击，链接跳转交给StringUtil处理
                if (!ClickUtils.isFastClick()) {
                    // Because the method always returns true, the WebView never navigates on its
                    // own: links go only through StringUtil.skipPage, and a dropped fast tap leads
                    // nowhere.
                    StringUtil.skipPage(WebviewShowActivity.this, webview, url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog opens on every page start and is closed by onPageFinished or by any
                // of the three error callbacks.
                ProgressDialogUtils.showDialog(WebviewShowActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressDialogUtils.dismssDialog();
                super.onPageFinished(view, url);
                //加载完成后获取页面title
                xmlTitle = view.getTitle();

                // If either element id is missing, getElementById returns null, the script throws
                // and showSource is never called, so the share fields keep their earlier values.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementById('activityShareFlag').innerHTML,document.getElementById('activityDescription').innerHTML);");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                ProgressDialogUtils.dismssDialog();
                super.onReceivedError(view, request, error);
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                ProgressDialogUtils.dismssDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handler cancels the load on an SSL error; this
                // override only adds closing the dialog.
                super.onReceivedSslError(view, handler, error);
                ProgressDialogUtils.dismssDialog();
            }

        });
    }

    private void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(WebviewShowActivity.this, ThirdShareActivity.class);
                    intent.putExtra("shareType", "shareFriends");
                    // With no share URL, the link shown on the page is shared instead.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        intent.putExtra("webpageUrl", shareUrl);
                    } else {
                        intent.putExtra("webpageUrl", showLink);//无分享url使用当前页面url
                    }
                    // Title order is the loaded page's title, then the title field, then fixed
                    // text; showData has already rewritten the field, so it may be cut to 13
                    // characters plus "...".
                    if (TextUtils.isEmpty(xmlTitle)) {
                        if (TextUtils.isEmpty(title)) {
                            intent.putExtra("title", "\u6bc2\u8f98\u8f98");
                        } else {
                            intent.putExtra("title", title);
                        }

                    } else {
                        intent.putExtra("title", xmlTitle);
                    }
                    // Description order is the text reported by the page script, then the
                    // "Description" extra, then the same fixed text.
                    if (TextUtils.isEmpty(xmlDescription)) {
                        if (TextUtils.isEmpty(description)) {
                            intent.putExtra("description", "\u6bc2\u8f98\u8f98");
                        } else {
                            intent.putExtra("description", description);
                        }

                    } else {
                        intent.putExtra("description", xmlDescription);
                    }

                    intent.putExtra("imagePath", shareImg);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

    }

    private void showData() {

        if (TextUtils.isEmpty(title)) {
            title = "\u6bc2\u8f98\u8f98";
        }
        // Titles over 13 characters are drawn at 16sp, and those over 16 are also cut; for
        // example, a 20-character title shows its first 13 characters plus "...", while a
        // 15-character one is only made smaller.
        if (title.length() > 13) {
            tvTitle.setTextSize(16f);
        }

        if (title.length() > 16) {
            title = title.substring(0, 13) + "...";
        }
        tvTitle.setText(title);
        webView.loadUrl(showLink);
    }

    @JavascriptInterface
    public void showSource(String flag, String des) {
        xmlShareFlag = flag;
        xmlDescription = des;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {

            // Back first goes back in the WebView history; only when there is no history left does
            // the activity handle it and close.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
