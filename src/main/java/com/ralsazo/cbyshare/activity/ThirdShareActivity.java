/*
 * Shows a share sheet that sends a link, with a title, description and thumbnail, to a WeChat chat
 * or the WeChat timeline, QQ, Qzone or Weibo, or copies the link to the clipboard. A tap stores
 * the chosen target in type and starts UserShare. UserShare takes the content from the launching
 * intent for "shareFriends" and otherwise posts to the share endpoint and fills the fields from
 * the response. Either path then runs networkTask on a new thread to load the thumbnail, and it
 * posts to handler, which dispatches on type on the main thread. SDK results come back through
 * onNewIntent, onActivityResult and the callbacks, which show a toast and usually close the
 * screen.
 */
package com.ralsazo.cbyshare.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class ThirdShareActivity extends BaseActivity implements View.OnClickListener, WbShareCallback{

    private TextView share_cancel;
    private LinearLayout wxFriends,wxCircleOfFriends,qq,qZone,sina,copy;
    private IWXAPI wxApi;
    private Tencent txTencent;
    private String title;//分享的标题
    private String description;//分享的描述
    private String webpageUrl;//分享的链接
    private String imagePath;//分享的图片路径
    private WbShareHandler shareHandler;
    private String custId;//用户id
    private String shareType;//分享的类型
    private String orderNum;//订单号
    /**
     * 0 until a target is tapped; then 1 WeChat chat, 2 WeChat timeline, 3 QQ, 4 Qzone, 5 Weibo or
     * 6 copy link. handler reads it only after the content and thumbnail are ready.
     */
    private int type = 0;//分享的平台
    private static final int THUMB_SIZE = 150;
    /**
     * Written by networkTask on a background thread and read on the main thread by shareToWX and
     * getWebpageObj; it can be null, which shareToWX checks before building thumbData.
     */
    private Bitmap thumb = null;// 缩略图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thirdshare);
        shareType = getIntent().getStringExtra("shareType");
        orderNum = getIntent().getStringExtra("orderNum");
        // finish() only schedules the close and does not return from onCreate, so the SDK setup
        // and view binding below still run in this call.
        if(shareType == null){
            finish();
        }
        custId = AppAplication.getInstance().getUserId_2();
        // 初始化腾讯QQ分享
        txTencent = Tencent.createInstance(StringUtil.TX_APP_ID, this);
        //初始化新浪微博
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write"));
        // 创建Share对象
        shareHandler = new WbShareHandler(this);
        // The app is registered with the Weibo client before any shareMessage call, so that
        // shareToSina can later send through this handler.
        shareHandler.registerApp();// 向微博客户端注册第三方应用。
        // 设置进度条颜色
        shareHandler.setProgressColor(0xff33b5e5);
        //初始化微信
        wxApi = WXAPIFactory.createWXAPI(this, StringUtil.WX_APP_ID);
        // 将应用注册到WX
        wxApi.registerApp(StringUtil.WX_APP_ID);
        // Views are bound after the SDK objects exist, because a click can lead to a share call
        // that uses txTencent, shareHandler or wxApi.
        initview();

    }
    /**
     * 初始化View
     */
    private void initview(){
        share_cancel = (TextView) findViewById(R.id.id_share_back);
        share_cancel.setOnClickListener(this);
        //微信好友
        wxFriends = (LinearLayout) findViewById(R.id.layout_share_weixin);
        wxFriends.setOnClickListener(this);
        //微信朋友圈
        wxCircleOfFriends = (LinearLayout) findViewById(R.id.layout_share_friends);
        wxCircleOfFriends.setOnClickListener(this);
        //QQ
        qq = (LinearLayout) findViewById(R.id.layout_share_qq);
        qq.setOnClickListener(this);
        //QQ空间
         qZone = (LinearLayout) findViewById(R.id.layout_share_qzone);
        qZone.setOnClickListener(this);
        //新浪微博
         sina = (LinearLayout) findViewById(R.id.layout_share_sina);
        sina.setOnClickListener(this);
        //链接复制
        copy = (LinearLayout) findViewById(R.id.layout_share_link);
        copy.setOnClickListener(this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Weibo client returns its share result as a new intent; doResultIntent routes it to
        // onWbShareSuccess, onWbShareCancel or onWbShareFail on this activity.
        shareHandler.doResultIntent(intent, this);
    }
    @Override
    public void onClick(View v) {
        // Taps that SystemUtil.isFastDoubleClick reports as too quick are ignored, so one burst of
        // taps starts at most one content request.
        if (!SystemUtil.isFastDoubleClick()){
            switch (v.getId()) {
                case R.id.id_share_back://点击取消按钮
                    finish();
                    break;
                case R.id.layout_share_weixin://点击微信好友
                    // type is set before the request because handler reads it only when the
                    // thumbnail has loaded; a second tap on another target before then changes
                    // where the pending share goes.
                    type = 1;
                    new UserShare(shareType,orderNum,custId).getShareInfoByCustid();
                    break;
                case R.id.layout_share_friends:

                    type = 2;
                    new UserShare(shareType,orderNum,custId).getShareInfoByCustid();
                    break;

                case R.id.layout_share_qq:
                    type = 3;
                    new UserShare(shareType,orderNum,custId).getShareInfoByCustid();
                    break;
                case R.id.layout_share_qzone:
                    type = 4;
                    new UserShare(shareType,orderNum,custId).getShareInfoByCustid();
                    break;
                case R.id.layout_share_sina:
                    type = 5;
                    new UserShare(shareType,orderNum,custId).getShareInfoByCustid();
                    break;
                case R.id.layout_share_link:
                    type = 6;
                    new UserShare(shareType,orderNum,custId).getShareInfoByCustid();
                    break;
                default:
                    break;
            }
        }

    }
    @Override
    public void onWbShareSuccess() {
        //微博分享成功时回调
        ToastCenterUtil.sucessShowShort(this, getString(R.string.weibosdk_demo_toast_share_success));
        finish();
    }

    @Override
    public void onWbShareCancel() {
        // 微博分享取消式回调
        ToastCenterUtil.warningShowShort(this, getString(R.string.weibosdk_demo_toast_share_canceled));
        finish();
    }

    @Override
    public void onWbShareFail() {
        // 微博分享失败时回调
        ToastCenterUtil.errorShowShort(this, getString(R.string.weibosdk_demo_toast_share_failed));
        finish();
    }
    /**
     * 微信分享作为消息进行分享
     * @param isTimelineCb
     */
    private void shareToWX(boolean isTimelineCb) {
        // Without the WeChat client only a warning is shown and the sheet stays open.
        if(!wxApi.isWXAppInstalled()){
            ToastCenterUtil.warningShowShort(this, "您还未安装微信客户端");
        }else{
            //初始化一个WXWebpageObject，填充url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webpageUrl;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            if(thumb != null){
                // The loaded thumbnail is scaled to 100x100 and then recycled; the scaled copy is
                // turned into the bytes WeChat shows as the preview.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
                thumb.recycle();
                msg.thumbData = SystemUtil.bmpToByteArray(thumbBmp, true);
            }
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current millisecond time as a string goes to buildTransaction, which appends the
            // time again, giving a per-request id.
            req.transaction = buildTransaction(System.currentTimeMillis()+"");//用于唯一标识一个请求
            req.message = msg;
            // true sends to the WeChat timeline (type 2), false to a single chat (type 1).
            req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;//判断是对话还是朋友圈
            //发送请求
            wxApi.sendReq(req);
            // The activity closes as soon as the request is handed to WeChat, without waiting for
            // WeChat's result.
            finish();
        }
    }
    /**
     * QQ分享
     */
    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", description);// 摘要
        params.putString("targetUrl", webpageUrl);// 内容地址
        params.putString("imageUrl", imagePath);// 网络图片地址　　
        txTencent.shareToQQ(this, params, qqShareListener);// 分享操作要在主线程中完成
    }

    /**
     * Shared by shareToQQ, shareToQzone and onActivityResult. Only onComplete closes the activity,
     * so after a cancel or an error the share sheet stays open for another try.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastCenterUtil.warningShowLong(getApplicationContext(), "取消分享");

        }

        @Override
        public void onComplete(Object response) {
            ToastCenterUtil.sucessShowLong(getApplicationContext(), "分享成功");
            finish();
        }

        @Override
        public void onError(UiError e) {
            ToastCenterUtil.errorShowLong(getApplicationContext(), "分享失败");

        }
    };


    /**
     * QQ空间分享
     */
    private void shareToQzone() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);// 标题
        params.putString("summary", description);// 摘要
        params.putString("targetUrl", webpageUrl);// 内容地址
        // Qzone takes a list of image URLs. It always holds the single imagePath, which
        // networkTask has already replaced with the default logo URL when it was empty.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imagePath);
        params.putStringArrayList("imageUrl", imageUrls);
        params.putInt("cflag", 1);
        // 分享操作要在主线程中完成
        txTencent.shareToQzone(this, params, qqShareListener);
    }
    private void shareToSina(){
        // The post carries the description as text plus a webpage card built from the same title,
        // description, thumbnail and link.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.mediaObject = getWebpageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = description;
        return textObject;
    }

    private WebpageObject getWebpageObj() {
        WebpageObject mediaObject = new WebpageObject();
        // Each webpage card gets a fresh GUID as its identifier.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // 设置 Bitmap 类型的图片到网页对象里
        mediaObject.setThumbImage(thumb);
        mediaObject.actionUrl = webpageUrl;
        return mediaObject;
    }
    private String buildTransaction(final String type) {
        // With a null prefix the id is only the current millisecond time; otherwise the time is
        // appended to the prefix.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 将结果交给腾讯SDK处理
        if (requestCode == 10104 || resultCode == RESULT_OK) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    // 获取分享的信息
    private class UserShare {
        private String shareType;
        private String shareId;
        private String custId;
        /**
         * shareId receives the order number from the intent, and custId receives the logged-in
         * user id read in onCreate.
         */
        public UserShare(String shareType, String shareId, String custId) {
            this.shareType = shareType;
            this.shareId = shareId;
            this.custId = custId;
        }

        private void getShareInfoByCustid(){
            // For "shareFriends" all content comes from the launching intent's extras and no
            // request is made.
            if("shareFriends".equals(shareType)){
                title = getIntent().getStringExtra("title");
                description = getIntent().getStringExtra("description");
                imagePath =getIntent().getStringExtra("imagePath");
                webpageUrl = getIntent().getStringExtra("webpageUrl");
                new Thread(networkTask).start();
            }else{
                HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
                RequestParams params = new RequestParams();
                params.addParameter("shareType", shareType);
                params.addParameter("shareId", shareId);
                // The user id is sent under the parameter name "cld".
                params.addParameter("cld", custId);
                request.sendPostRequest(ThirdShareActivity.this, "http://ios.mobile.sharedemo.example/user-share", params,
                        new ICallBack(){
                            @Override
                            public void onSuccess(JSONObject response) {
                                String status = response.optString("status");
                                // The code goes on only when StringUtil.isShow accepts status and
                                // status equals "0"; otherwise the response's description is shown
                                // as an error and nothing is shared.
                                if(StringUtil.isShow(status) && "0".equals(status)){
                                    JSONObject resp = response.optJSONObject("response");
                                    webpageUrl = resp.optString("link");
                                    // Except for order shares, a non-empty validate code is
                                    // appended to the link as refeCode. For example, a link ending
                                    // "?id=5" with code "AB12" becomes "?id=5&refeCode=AB12".
                                    if(!"order".equals(shareType)){
                                        if (SystemUtil.getValidateCode(ThirdShareActivity.this) != null && !"".equals((SystemUtil.getValidateCode(ThirdShareActivity.this))))
                                            webpageUrl += "&refeCode=" + SystemUtil.getValidateCode(ThirdShareActivity.this);
                                    }

                                    LogUtils.i("要分享的URL", webpageUrl);
                                    title = resp.optString("title");
                                    description = resp.optString("description");
                                    imagePath = resp.optString("imagePath");
                                    // Thumbnail loading goes to a new thread, and the share itself
                                    // happens later in handler.
                                    new Thread(networkTask).start();
                                }else{
                                    ToastCenterUtil.errorShowShort(ThirdShareActivity.this,response.optString("description"));
                                }
                            }

                            @Override
                            public void onFailure() {
                                // On a request failure only a server-error warning is shown and no
                                // share is started.
                                ToastCenterUtil.warningShowShort(ThirdShareActivity.this,getResources().getString(R.string.server_error));
                            }
                        });
            }
        }
    }
    //异步获得缩略图
    Runnable networkTask = new Runnable() {
        // Runs off the main thread because SystemUtil.GetLocalOrNetBitmap does the loading. The
        // message data is not read: handler dispatches only on type.
        @Override
        public void run() {
            // 在这里进行网络请求相关操作
            if (TextUtils.isEmpty(imagePath))
                imagePath = "http://img.sharedemo.example/BANNER/share_logo.png";
            thumb = SystemUtil.GetLocalOrNetBitmap(imagePath);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("value", "0");
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };
    /**
     * Created without a Looper argument while the activity is being built, so it is bound to the
     * main thread, where the share methods and the SDK calls run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When type is 0 or not in 1 to 6, no case matches and nothing is shared.
            switch (type) {
                case 1://分享给微信好友
                    shareToWX(false);
                    break;
                case 2://朋友圈
                    shareToWX(true);
                    break;
                case 3://分享QQ
                    shareToQQ();
                    break;
                case 4://分享QQ空间
                    shareToQzone();
                    break;
                case 5://分享新浪微博
                    shareToSina();
                    break;
                case 6://复制链接
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // The copied text is webpageUrl as it stands after UserShare, including any
                    // appended refeCode.
                    cmb.setText(webpageUrl);
                    ToastCenterUtil.sucessShowShort(ThirdShareActivity.this, "复制成功");
                    finish();
                    break;

            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // A fade transition is applied on every close, including those triggered from the SDK
        // callbacks and handler.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出的时候停止unimageload
        ImageLoader.getInstance().stop();
    }

}
