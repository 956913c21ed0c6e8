/*
 * A wallet top-up screen: the user types an amount or taps a preset tile, picks Alipay or WeChat,
 * and submits. Each edit of the amount field posts the parsed amount to the discount-rule
 * endpoint. Its reply updates the description labels and, when the rule count changes, rebuilds
 * the tiles in rows of three. Tapping a tile writes that rule's minimum amount back into the
 * field. Submitting validates the amount, shows the loading overlay and posts to an endpoint
 * chosen by type. Payment outcomes reach payResultHandler either from the Alipay worker thread or
 * from the "onlinepayclose" broadcast.
 */
package com.ralsazo.cbyshare.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.WalletChargeRule;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.Utils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值activity
 */
public class WalletChargeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 支付方式，alipay表示支付宝，wechat表示微信
     */
    String type = "alipay";
    /**
     * 支付宝选择按钮
     */
    ImageView ivZhifubaoSelect;
    /**
     * 微信选择按钮
     */
    ImageView ivWeixinSelect;
    /**
     * 提交充值金额按钮
     */
    TextView tv_pay;
    /**
     * 充值金额输入框
     */
    EditText et_price;
    /**
     * 返回按钮
     */
    ImageView image_back;
    /**
     * 充值金额
     */
    String price;
    /**
     * 标题
     */
    TextView title_muddle_text;
    /**
     * 微信支付需要API
     */
    private IWXAPI api;
    /**
     * 充值说明
     */
    TextView tvChargeDes;
    /**
     * 价格描述
     */
    TextView tvPriceDesc;
    /**
     * 按钮行，一行有三个按钮
     */
    LinearLayout llButtons;
    /**
     * 每一行View的集合，一行是一个View
     */
    private ArrayList<View> views = new ArrayList<>();
    /**
     * 每一个按钮对应的布局
     */
    private ArrayList<RelativeLayout> rls = new ArrayList<>();
    /**
     * 每一个按钮对应的充值金额
     */
    private ArrayList<TextView> tvMoneies = new ArrayList<>();
    /**
     * 每一个按钮对应的描述
     */
    private ArrayList<TextView> tvDeses = new ArrayList<>();
    /**
     * 每一个按钮对应的红钩图片，选中时显示，取消时隐藏
     */
    private ArrayList<ImageView> ivs = new ArrayList<>();
    /**
     * 网络请求获得的充值规则的集合
     */
    private ArrayList<WalletChargeRule> rules = new ArrayList<>();
    /**
     * Registers the WeChat API with the app id before any payment, wires the views, attaches the
     * amount-field watcher, and fetches the rules once with amount 0 so the tiles appear before
     * the user types anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_charge_activity);
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(StringUtil.WX_APP_ID);
        ivWeixinSelect = (ImageView) findViewById(R.id.ivWeixinSelect);
        ivZhifubaoSelect = (ImageView) findViewById(R.id.ivZhifubaoSelect);
        et_price = (EditText) findViewById(R.id.et_price);
        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("账户充值");
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tvChargeDes = (TextView) findViewById(R.id.tvChargeDes);
        tv_pay.setOnClickListener(this);
        tvPriceDesc = (TextView) findViewById(R.id.tvPriceDesc);
        llButtons = (LinearLayout) findViewById(R.id.llButtons);
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimal places. For "12.345", length 6 minus 1 minus dot index
                // 2 gives 3, which is more than 2, so the text is cut to "12.34" and the cursor is
                // moved to its end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        et_price.setText(s);
                        et_price.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor placed after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    et_price.setText(s);
                    et_price.setSelection(2);
                }

                // Blocks leading zeros. "05" is reset to "0" because its second character is not a
                // dot, while "0.5" is left alone; the early return skips nothing else, since this
                // is the last check.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        et_price.setText(s.subSequence(0, 1));
                        et_price.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that does not parse, including an empty field, counts as 0, so the rule
                // request is still sent and clears the price description.
                double price = 0;
                try {
                    price = Double.valueOf(et_price.getText().toString());
                } catch (Exception e) {

                }
                // Sends one network request per change, so fast typing can produce several replies
                // that arrive in any order.
                getPriceData(price);
                // A tile tap sets this flag just before it writes into the field. The flag is
                // consumed here so that the tap's own text change keeps the tile highlighted. Any
                // other edit calls the listener with null, which clears every highlight.
                if (isSelectYouhui) {
                    isSelectYouhui = false;
                } else {
                    listener.onClick(null);
                }
            }
        });
        getPriceData(0);
    }
    /**
     * 优惠关联
     */
    boolean isSelectYouhui = false;

    /**
     * 设置价格按钮
     */
    private void setPriceData() {
        // The four view lists are parallel by rule index and are rebuilt from scratch, so indexes
        // stay aligned with the rules list and the tags set below.
        llButtons.removeAllViews();
        views.clear();
        rls.clear();
        tvDeses.clear();
        tvMoneies.clear();
        ivs.clear();
        // With no rules, only the tile area is hidden; the pay button keeps whatever visibility it
        // already had.
        if (rules.size() == 0) {
            llButtons.setVisibility(View.GONE);
        } else {
            tv_pay.setVisibility(View.VISIBLE);
            llButtons.setVisibility(View.VISIBLE);
            // Inflates one row per three rules, rounding up. For 7 rules, (7 - 1) / 3 = 2, so i
            // runs 0..2 and gives 3 rows.
            for (int i = 0; i <= (rules.size() - 1) / 3; i++) {
                View view = View.inflate(this, R.layout.view_walletcharge_button, null);
                views.add(view);
            }
            // Rule i goes into row i / 3 and slot i % 3. For i = 4 that is row 1, slot 1, which
            // uses the rl2, tvMoney2, tvDes2 and ivXuanzhong2 views.
            for (int i = 0; i < rules.size(); i++) {
                View v = views.get(i / 3);
                int position = i % 3;
                if (position == 0) {
                    RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl1);
                    rl.setBackground(getResources().getDrawable(R.drawable.textbox3dp));
                    // The tag holds the rule index, which the tile listener compares to decide
                    // which tile was tapped.
                    rl.setTag(i);
                    rl.setOnClickListener(listener);
                    rls.add(rl);
                    TextView tvMoney = (TextView) v.findViewById(R.id.tvMoney1);
                    tvMoney.setText(rules.get(i).getMinPrice());
                    tvMoneies.add(tvMoney);
                    TextView tvDes = (TextView) v.findViewById(R.id.tvDes1);
                    tvDes.setText(rules.get(i).getDesc());
                    tvDeses.add(tvDes);
                    ImageView iv = (ImageView) v.findViewById(R.id.ivXuanzhong1);
                    iv.setImageResource(R.mipmap.walletcharge_xuanzhong);
                    iv.setVisibility(View.INVISIBLE);
                    ivs.add(iv);
                } else if (position == 1) {
                    RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl2);
                    rl.setBackground(getResources().getDrawable(R.drawable.textbox3dp));
                    rl.setTag(i);
                    rl.setOnClickListener(listener);
                    rls.add(rl);

                    TextView tvMoney = (TextView) v.findViewById(R.id.tvMoney2);
                    tvMoney.setText(rules.get(i).getMinPrice());
                    tvMoneies.add(tvMoney);
                    TextView tvDes = (TextView) v.findViewById(R.id.tvDes2);
                    tvDes.setText(rules.get(i).getDesc());
                    tvDeses.add(tvDes);

                    ImageView iv = (ImageView) v.findViewById(R.id.ivXuanzhong2);
                    iv.setImageResource(R.mipmap.walletcharge_xuanzhong);
                    iv.setVisibility(View.INVISIBLE);
                    ivs.add(iv);
                } else {
                    RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl3);
                    rl.setBackground(getResources().getDrawable(R.drawable.textbox3dp));
                    rl.setTag(i);
                    rl.setOnClickListener(listener);
                    rls.add(rl);

                    TextView tvMoney = (TextView) v.findViewById(R.id.tvMoney3);
                    tvMoney.setText(rules.get(i).getMinPrice());
                    tvMoneies.add(tvMoney);
                    TextView tvDes = (TextView) v.findViewById(R.id.tvDes3);
                    tvDes.setText(rules.get(i).getDesc());
                    tvDeses.add(tvDes);
                    ImageView iv = (ImageView) v.findViewById(R.id.ivXuanzhong3);
                    iv.setImageResource(R.mipmap.walletcharge_xuanzhong);
                    iv.setVisibility(View.INVISIBLE);
                    ivs.add(iv);
                }
            }
            // Rows are added only after every slot is filled, in row order, so the tiles read left
            // to right and top to bottom.
            for (View vi : views) {
                llButtons.addView(vi);
            }
        }

    }

    /**
     * Handles tile taps and is also called with null from the text watcher to clear the selection.
     * Each tile is compared with the tapped one through its integer tag. The match is highlighted
     * and its minimum price is put into the field; all others are reset to grey with the check
     * mark hidden.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Acts only when the parallel lists are the same length; otherwise it shows an error
            // toast that asks for manual entry.
            if (rls.size() == tvMoneies.size() && tvDeses.size() == ivs.size() && rls.size() == tvDeses.size()) {
                if (rls.size() > 0) {
                    for (int i = 0; i < rls.size(); i++) {
                        if (v == null || ((Integer) v.getTag()).intValue() != (Integer) rls.get(i).getTag()) {
                            rls.get(i).setBackground(getResources().getDrawable(R.drawable.textbox3dp));
                            tvMoneies.get(i).setTextColor(Color.parseColor("#666666"));
                            tvDeses.get(i).setTextColor(Color.parseColor("#999999"));
                            ivs.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            rls.get(i).setBackground(getResources().getDrawable(R.drawable.textbox3dp_color));
                            tvMoneies.get(i).setTextColor(getResources().getColor(R.color.maincolor));
                            tvDeses.get(i).setTextColor(getResources().getColor(R.color.maincolor));
                            ivs.get(i).setVisibility(View.VISIBLE);
                            // Must be set before setText, because setText runs the watcher at once
                            // and afterTextChanged reads this flag.
                            isSelectYouhui = true;
                            et_price.setText(rules.get(i).getMinPrice());
                            if (!TextUtils.isEmpty(et_price.getText().toString())) {
                                et_price.setSelection(et_price.getText().toString().length());
                            }
                            // Shows the rule's description right away, but the rule request
                            // started by the setText above may later replace this label with the
                            // server's trade description.
                            tvPriceDesc.setText(rules.get(i).getDesc());
                        }
                    }
                }
            } else {
                ToastCenterUtil.errorShowShort(WalletChargeActivity.this, "代码运行出现错误，请手动填写金额");
            }
        }
    };

    /**
     * 支付宝
     */
    private void aliPay() {
        // The price is the field text saved by the pay click, sent as a string, with type "wallet"
        // and an empty note.
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        params.addParameter("price", price);
        params.addParameter("type", "wallet");
        params.addParameter("note", "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(),
                "https://ios.mobile.carlease.example/appLeasePay/AppLeasePay!payForSingleOrderSeverSignRecharge", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Hides the overlay before parsing, so it disappears whatever the status.
                onLoadingComplete();
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    // Builds the Alipay order string by joining the server-supplied fields with
                    // "&". Only the fixed service, payment type, charset and timeout values are
                    // quoted here.
                    String orderInfo = "partner=" + response.optString("partner");
                    orderInfo += "&seller_id=" + response.optString("seller_id");
                    orderInfo += "&out_trade_no=" + response.optString("out_trade_no");
                    orderInfo += "&subject=" + response.optString("subject");
                    orderInfo += "&body=" + response.optString("body");
                    orderInfo += "&total_fee=" + response.optString("total_fee");
                    orderInfo += "&notify_url=" + response.optString("notify_url");
                    orderInfo += "&service=\"mobile.securitypay.pay\"";
                    orderInfo += "&payment_type=\"1\"";
                    orderInfo += "&_input_charset=\"utf-8\"";
                    orderInfo += "&it_b_pay=\"30m\"";
                    String sign = response.optString("sign");
                    try {
                        // Only the signature is URL-encoded before it is quoted and appended with
                        // sign type RSA. If UTF-8 were reported unsupported, the raw signature
                        // would be used.
                        sign = URLEncoder.encode(sign, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    orderInfo += "&sign=\"" + sign
                            + "\"&sign_type=\"RSA\"";
                    final String payInfo = orderInfo;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // PayTask.pay blocks until the Alipay flow ends, so it runs on a new
                            // thread and hands its result to the main-thread handler.
                            PayTask alipay = new PayTask(WalletChargeActivity.this);
                            String result = alipay.pay(payInfo, true);
                            // Keeps only the part before the first semicolon, such as
                            // "resultStatus={9000}" from
                            // "resultStatus={9000};memo=...;result=...".
                            String[] list = result.split(";");
                            result = list[0];
                            Bundle bundle = new Bundle();
                            bundle.putString("payResultCode", result);
                            Message msg = new Message();
                            msg.setData(bundle);
                            payResultHandler.sendMessage(msg);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    // Any non-zero status shows the server's description in a dialog.
                    DialogUtil.showCustomMsgDialog(WalletChargeActivity.this, jsonObject.optString("description"));
                }
            }

            @Override
            public void onFailure() {
                onLoadingComplete();
                ToastCenterUtil.warningShowShort(activity, "网络请求超时");
            }
        });
    }

    /**
     * 微信
     */
    private void wxPay() {
        // Clears an application-wide flag before a WeChat recharge starts, so code that reads
        // AppAplication sees this payment as a wallet top-up.
        AppAplication.getInstance().setIsYangCheOrder(false);
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(getApplicationContext()));
        params.addParameter("price", price);
        params.addParameter("type", "wallet");
        params.addParameter("note", "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(),
                "https://ios.mobile.carlease.example/appLeasePay/AppLeasePay!payForLeaseOrderByTencentRecharge", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    try {
                        onLoadingComplete();
                        String status = response.optString("status");
                        // Status is read as a string here, so it must equal "0" exactly. The reply
                        // is treated as payable only when it has no "retcode" key.
                        if ("0".equals(status)) {
                            if (!response.has("retcode")) {
                                JSONObject payJson = response.getJSONObject("response");
                                PayReq req = new PayReq();
                                // Copies the server's prepay fields one to one into the WeChat
                                // request; sendReq then hands them to the WeChat app.
                                req.appId = payJson.optString("appid");
                                req.partnerId = payJson.optString("partnerid");
                                req.prepayId = payJson.optString("prepayid");
                                req.nonceStr = payJson.optString("noncestr");
                                req.timeStamp = payJson.optString("timestamp");
                                req.packageValue = payJson.optString("package");
                                req.sign = payJson.optString("sign");
                                api.sendReq(req);
                            } else {
                                String error = response.optJSONObject("response").optString("error");
                                // "NULLORDER" closes the screen, but the description toast is
                                // still shown afterwards.
                                if (error.equals("NULLORDER")) {
                                    finish();
                                }
                                ToastCenterUtil.warningShowShort(WalletChargeActivity.this, response.optString("description"));
                            }
                        } else {
                            DialogUtil.showCustomMsgDialog(WalletChargeActivity.this, response.optString("description"));
                        }
                    } catch (Exception e) {
                        LogUtils.i("微信支付error：", e.getMessage());
                    }
                } finally {
                }
            }

            @Override
            public void onFailure() {
                onLoadingComplete();
                ToastCenterUtil.warningShowShort(activity, "网络请求超时");
            }
        });
    }

    /**
     * 判断微信是否安装及支付功能是否开启
     */
    private boolean isWXAppInstalledAndSupported() {
        // Uses its own API instance with the same app id. It returns true only when WeChat is
        // installed and its API level supports payment.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp(StringUtil.WX_APP_ID);
        return msgApi.isWXAppInstalled() && msgApi.isWXAppSupportAPI();
    }

    /**
     * Shows the full-screen loading layout. Every path that calls this either reaches
     * onLoadingComplete or stays on the request's callbacks.
     */
    private void onLoading() {
        this.findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
    }

    private void onLoadingComplete() {
        this.findViewById(R.id.loading_layout).setVisibility(View.GONE);
    }

    /**
     * Payment type clicks swap the two radio images and set type, and only "alipay" and "wechat"
     * are recognised at submit time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rlWeixin://微信
                ivWeixinSelect.setImageResource(R.mipmap.xuanquananniu);
                ivZhifubaoSelect.setImageResource(R.mipmap.weixuanquananniu);
                type = "wechat";
                break;
            case R.id.rlZhifubao://支付宝
                ivZhifubaoSelect.setImageResource(R.mipmap.xuanquananniu);
                ivWeixinSelect.setImageResource(R.mipmap.weixuanquananniu);
                type = "alipay";
                break;
            case R.id.tv_pay:
                // Reads the amount at submit time. A parse failure blanks price and leaves d at 0,
                // so the amount is rejected below.
                price = et_price.getText().toString();
                double d = 0;
                try {
                    d = Double.parseDouble(price);
                    Log.i("d", "d=" + d);
                } catch (Exception e) {
                    price = "";
                    e.printStackTrace();
                }
                // Flags more than two decimals. "0.001" parses to a positive d, but it has three
                // digits after the dot, so it is rejected.
                boolean max = false;
                if (price.contains(".")) {
                    String maxN = price.substring(price.indexOf(".") + 1, price.length());
                    if (maxN.length() > 2) {
                        max = true;
                    }
                }
                // !(d > 0) rejects zero, negative numbers and NaN in one test.
                if ((price.equals("")) || !(d > 0) || max) {
                    DialogUtil.showCustomMsgDialog(WalletChargeActivity.this, "充值金额不正确，请重新输入！");
                } else {
                    if (type.equals("alipay")) {
                        // When ClickUtils.isFastClick() reports true, the tap is dropped before
                        // any request or overlay.
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                            onLoading();
                            aliPay();
                        } else {
                            ToastCenterUtil.warningShowShort(this, "当前网络不可用，请检查网络连接是否正常！");
                        }
                    } else if (type.equals("wechat")) {
                        if (ClickUtils.isFastClick()) {
                            return;
                        }
                        if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                            onLoading();
                            // The overlay is shown first and then hidden again if WeChat cannot
                            // pay, so a missing app produces only a toast.
                            if (isWXAppInstalledAndSupported()) {
                                wxPay();
                            } else {
                                onLoadingComplete();
                                ToastCenterUtil.warningShowShort(this, "您还没有安装微信app，请您安装后再继续支付！");
                            }
                        } else {
                            ToastCenterUtil.warningShowShort(this, "当前网络不可用，请检查网络连接是否正常！");
                        }
                    }
                }
                break;
            case R.id.rlPrice:
                // Makes the amount field focusable and asks for the soft keyboard when the price
                // row is tapped.
                et_price.setFocusable(true);
                Utils.showSoftInput(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On request code 0 with RESULT_OK, only the type field is replaced from the "type" extra;
        // the radio images keep their previous state.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                type = data.getStringExtra("type");
                if (type.equals("alipay")) {

                } else if (type.equals("wechat")) {

                }
            }
        }
    }

    /**
     * 支付回调用Handler
     */
    private Handler payResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built on the main thread as a field, so the handler runs there and can touch views
            // and finish the activity.
            super.handleMessage(msg);
            String resultCode = "";
            // A message object comes from the broadcast receiver, which already holds a bare code.
            // Otherwise the bundle holds the Alipay prefix; splitting "resultStatus={9000}" on "="
            // gives "{9000}", and removing the first and last characters gives "9000".
            if (msg.obj != null) {
                resultCode = (String) msg.obj;
            } else {
                String payResultCode = msg.getData().getString("payResultCode");
                String bracedCode = payResultCode.split("=")[1];
                resultCode = bracedCode.substring(1, bracedCode.length() - 1);
            }
            // 支付宝结果码：9000成功，8000处理中，4000失败，6001用户取消，6002网络错误
            if ("9000".equals(resultCode)) {
                // Only success closes the screen; every other known code just shows a toast, and
                // unknown codes do nothing.
                ToastCenterUtil.sucessShowLong(activity, "支付成功！");
                finish();
            } else if ("8000".equals(resultCode)) {
                ToastCenterUtil.sucessShowLong(activity, "当前支付正在处理中！");
            } else if ("4000".equals(resultCode)) {
                ToastCenterUtil.errorShowLong(activity, "支付失败！");
            } else if ("6001".equals(resultCode)) {
                ToastCenterUtil.warningShowLong(activity, "退出了当前支付！");
            } else if ("6002".equals(resultCode)) {
                ToastCenterUtil.warningShowLong(activity, "网络连接错误");
            }
        }
    };

    /**
     * 根据充值金额获取优惠规则
     */
    private void getPriceData(final double price) {
        // The parameter shadows the price field. It is sent with double formatting, so 0 goes out
        // as "0.0" and 12.5 as "12.5".
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addParameter("custid", SystemUtil.getCustomerID(this));
        requestParams.addParameter("price", price + "");
        httpVolleyChebyUtils.sendPostRequest(this, "https://ios.mobile.carlease.example/appWallet/AppWallet!clickCashToWallet",
                requestParams, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    if (response != null) {
                        // A blank tradeLimitDesc keeps the previous charge description instead of
                        // clearing it.
                        if (!TextUtils.isEmpty(response.optString("tradeLimitDesc"))) {
                            tvChargeDes.setText(response.optString("tradeLimitDesc"));
                        }
                        JSONArray ruleList = response.optJSONArray("ruleList");
                        // When the server returns the same non-zero number of rules as are already
                        // shown, the tiles are not rebuilt, so the current highlight survives. Any
                        // other count, including none, clears and rebuilds them.
                        if (ruleList != null && ruleList.length() > 0 && ruleList.length() == rules.size()) {

                        } else {
                            rules.clear();
                            if (ruleList != null && ruleList.length() > 0) {
                                for (int i = 0; i < ruleList.length(); i++) {
                                    WalletChargeRule rule = new WalletChargeRule();
                                    // Each rule keeps minPrice as the string the server sent, and
                                    // that text is both shown on the tile and written into the
                                    // amount field.
                                    rule.setMinPrice(ruleList.optJSONObject(i).optString("minPrice"));
                                    rule.setDesc(ruleList.optJSONObject(i).optString("desc"));
                                    rules.add(rule);
                                }
                            }
                            setPriceData();
                        }
                        // The trade description is shown in parentheses only for a non-zero
                        // amount; a zero amount or a blank description clears the label.
                        if (price != 0) {
                            if(!TextUtils.isEmpty(response.optString("tradeDesc"))){
                                tvPriceDesc.setText("(" + response.optString("tradeDesc") + ")");
                            }else{
                                tvPriceDesc.setText("");
                            }
                        } else {
                            tvPriceDesc.setText("");
                        }
                    }
                } else {
                    // Error replies show the server description, or a fixed message when that is
                    // empty. Network failures are ignored silently.
                    if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                        ToastCenterUtil.errorShowShort(WalletChargeActivity.this, "获取优惠政策失败");
                    } else {
                        ToastCenterUtil.errorShowShort(WalletChargeActivity.this, jsonObject.optString("description"));
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * A broadcast carrying a "result" extra is treated as Alipay code "9000" and goes through the
     * same handler. Any other broadcast on this action simply closes the screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("result")) {
                Message msg = new Message();
                msg.obj = "9000";
                payResultHandler.sendMessage(msg);
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens for "onlinepayclose". It is registered on resume and released only
        // in onDestroy, so it still hears the broadcast while the screen is paused behind the
        // WeChat app.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("onlinepayclose");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }
}
