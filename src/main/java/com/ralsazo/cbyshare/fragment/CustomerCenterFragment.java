/*
 * Builds the user-center screen and refreshes it each time it resumes. onCreateView keeps the host
 * activity and the inflated view. onActivityCreated then wires the click targets and prepares the
 * coupon dialog and the avatar listener, so both exist before the first onResume. Every resume
 * runs initData, which shows a pending coupon or gesture tip, fills name, phone and avatar from
 * the application's cached profile and then from the server, and fetches the unpaid-order count
 * and the monthly fee notice. Being logged in means AppAplication holds a non-empty getUserId_2
 * value; most clicks go through isLogin, which opens the login screen when it is empty.
 */
package com.ralsazo.cbyshare.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.AppSetActivity;
import com.ralsazo.cbyshare.activity.Bills4MonthRentActivity;
import com.ralsazo.cbyshare.activity.CustomerAppointment;
import com.ralsazo.cbyshare.activity.CustomerCollectionActivity;
import com.ralsazo.cbyshare.activity.CustomerInfoActivity;
import com.ralsazo.cbyshare.activity.CustomerOpinionActivity;
import com.ralsazo.cbyshare.activity.CustomerRentOrdersActivity;
import com.ralsazo.cbyshare.activity.LoginActivity;
import com.ralsazo.cbyshare.activity.MyCouponActivity;
import com.ralsazo.cbyshare.activity.MyVipCardActivity;
import com.ralsazo.cbyshare.activity.MyWalletActivity;
import com.ralsazo.cbyshare.activity.RecommendActivity;
import com.ralsazo.cbyshare.activity.RefundRentOrdersActivity;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.InterfaceUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.UploadUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.cbyshare.view.CouponTipView;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.json.JSONObject;

/**
 * 用户中心主页
 */
public class CustomerCenterFragment extends Fragment implements View.OnClickListener {
    // 正文view
    private View contentView;
    /**
     * Dialog shown after a coupon gift succeeds. Touching outside does not close it; only its two
     * callbacks dismiss it.
     */
    private CouponTipView couponTipView;
    /**
     * Host activity captured in onCreateView and used as the context for intents, the dialog and
     * the requests.
     */
    private Activity activity;
    // 个人中心
    private ImageView photo;
    private TextView name;
    private TextView phone;
    /**
     * Login prompt, visible only while no user id is stored, in place of name and phone.
     */
    private TextView login;
    // 未付款、租车中， 待退款数量
    private TextView num_waitPay, num_inProcess, num_refund;
    // 包月保障费
    private TextView monthAccountDesc;

    // 个人信息，是从本地获取还是从服务器获取
    private String myName, myPhone, myPhoto;
    // 更新头像需要用到
    private ImageLoadingListener imgListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates here; views are looked up and listeners set in onActivityCreated.
        activity = getActivity();
        contentView = inflater.inflate(R.layout.fragment_customer_center, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // 给ImageLoader更新头像用
        imgListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Bitmap roundedCornerBitmap;
                // Each avatar that loads successfully is replaced by a rounded copy before
                // display. Failed or cancelled loads leave the view as it was.
                roundedCornerBitmap = UploadUtil.getRoundedCornerBitmap(loadedImage);
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(roundedCornerBitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so profile, counts and tips reload after returning from any screen
        // opened here, including login and profile edits.
        initData();
    }

    private void initView() {
        // 修改个人设置、用户设置
        contentView.findViewById(R.id.center_info).setOnClickListener(this);
        contentView.findViewById(R.id.center_infoview).setOnClickListener(this);
        contentView.findViewById(R.id.center_set).setOnClickListener(this);

        // 全部订单、查看更多订单
        contentView.findViewById(R.id.center_more_order).setOnClickListener(this);
        contentView.findViewById(R.id.center_allorder).setOnClickListener(this);
        // 待付款、进行中、已完成、待退款
        contentView.findViewById(R.id.center_daifukuan).setOnClickListener(this);
        contentView.findViewById(R.id.center_yiwancheng).setOnClickListener(this);
        contentView.findViewById(R.id.center_jinxing).setOnClickListener(this);
        contentView.findViewById(R.id.center_tuikuan).setOnClickListener(this);
        // 查看详情
        contentView.findViewById(R.id.center_tomonthaccount).setOnClickListener(this);
        // 礼券提醒
        couponTipView = new CouponTipView(activity);
        // Built once per view; setTip decides later when to show it.
        couponTipView.setCanceledOnTouchOutside(false);
        couponTipView.setClicklistener(new CouponTipView.ClickListenerInterface() {
            @Override
            public void toCouponPage() {
                // Opening coupons requires login. When logged out, the dialog stays open while the
                // login screen starts.
                if (isLogin()) {
                    couponTipView.dismiss();
                    startActivity(new Intent(getActivity(), MyCouponActivity.class));
                }
            }

            @Override
            public void dismissView() {
                // Closing the dialog shows the gesture tip that setTip held back while the coupon
                // dialog had priority, then clears its flag. Leaving through the coupon button
                // instead keeps the flag set, so the next resume shows the tip.
                couponTipView.dismiss();
                GestureSPUtil.setTip(activity);
                LoginUtil.isSetGestureTip = false;
            }
        });
        // 账单, 卡包, 兑换和特惠
        contentView.findViewById(R.id.center_money).setOnClickListener(this);
        contentView.findViewById(R.id.center_card).setOnClickListener(this);
        contentView.findViewById(R.id.center_youhui).setOnClickListener(this);
        // 预约车辆, 关注车辆, 意见反馈
        contentView.findViewById(R.id.center_yuyue).setOnClickListener(this);
        contentView.findViewById(R.id.center_guanzhu).setOnClickListener(this);
        contentView.findViewById(R.id.center_fankui).setOnClickListener(this);
        // 邀请好友
        contentView.findViewById(R.id.center_friends).setOnClickListener(this);
        // 扫描二维码
        contentView.findViewById(R.id.center_sao).setOnClickListener(this);

        // These lookups must finish before the first onResume, since every initData step writes to
        // these views.
        photo = (ImageView) contentView.findViewById(R.id.center_headimg);
        num_inProcess = (TextView) contentView.findViewById(R.id.center_num_jinxing);
        num_waitPay = (TextView) contentView.findViewById(R.id.center_num_daifukuan);
        num_refund = (TextView) contentView.findViewById(R.id.center_num_tuikuan);
        phone = (TextView) contentView.findViewById(R.id.center_phone);
        name = (TextView) contentView.findViewById(R.id.center_name);
        login = (TextView) contentView.findViewById(R.id.center_login);
        monthAccountDesc = (TextView) contentView.findViewById(R.id.center_monthaccountdesc);
    }

     // 初始化页面数据
    private void initData() {
        // Each step checks the stored user id on its own, so logged-out users get the default
        // header, no badge and no fee notice.
        setTip();
        getInfo();
        getOrderNum();
        getMonthAccount();
    }

    // 显示礼券提醒或手势提示
    private void setTip() {
        // The coupon flag wins. When both flags are set, only the coupon dialog shows now, and the
        // gesture flag is left for dismissView or the next resume. Each flag is cleared once acted
        // on, so each tip shows once.
        if (LoginUtil.isgivingSuccess) {
            couponTipView.show();
            LoginUtil.isgivingSuccess = false;
        } else if (LoginUtil.isSetGestureTip) {
            GestureSPUtil.setTip(getActivity());
            LoginUtil.isSetGestureTip = false;
        }
    }

    // 获取用户信息
    private void getInfo() {
        // Cached values are shown first so the header fills without waiting for the network. The
        // server response then overwrites them.
        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            myName = AppAplication.getInstance().getUserName();
            myPhone = AppAplication.getInstance().getPhoneNum();
            myPhoto = AppAplication.getInstance().getPhoto();
            refreshData();
            name.setVisibility(View.VISIBLE);
            phone.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);

            RequestParams params = new RequestParams();
            // 两个参数都传用户id
            params.addParameter("id", AppAplication.getInstance().getUserId_2());
            params.addParameter("custid", AppAplication.getInstance().getUserId_2());
            HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
            request.sendMallGetSSLRequest(activity, "https://app.rental.example:8443/" + InterfaceUtil.USERGETCUSTOMER, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Status 0 means success. Any other status, or a failure, keeps the cached
                    // values on screen.
                    if (jsonObject.optInt("status") == 0) {
                        JSONObject customer = jsonObject.optJSONObject("response").optJSONObject("customer");
                        myName = customer.optString("nickName");
                        // Masked here and again in refreshData. Masking twice gives the same
                        // result: 138****5678 stays 138****5678.
                        myPhone = setPhone(customer.optString("phone"));
                        myPhoto = customer.optString("photo");
                        refreshData();
                        // 更新本地个人信息
                        AppAplication.getInstance().setUserName(customer.optString("nickName"));
                        // The cache keeps the unmasked phone; refreshData masks it when it is read
                        // back on the next resume.
                        AppAplication.getInstance().setPhoneNum(customer.optString("phone"));
                        AppAplication.getInstance().setPhoto(customer.optString("photo"));
                        AppAplication.getInstance().setAuthPhoneNum(customer.optString("phoneAuthentication"));
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            // Logged out: name and phone are hidden, the login prompt and default avatar are
            // shown, and the my* fields keep their old values.
            name.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            photo.setImageDrawable(getResources().getDrawable(R.mipmap.center_moren));
        }
    }

    // 手机号打星号
    private String setPhone(String phone) {
        // Keeps the first three characters and everything from index 7, replacing four characters:
        // 13812345678 becomes 138****5678, and 12345678 becomes 123****8. Empty or null input, or
        // input of seven characters or fewer, is returned unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() > 7) {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        } else {
            return phone;
        }
    }

    // 更新数据
    private void refreshData() {
        name.setText(myName);
        phone.setText(setPhone(myPhone));
        // Called twice per resume when logged in, first with cached values and then with server
        // values. An empty photo URL falls back to the default image; otherwise ImageLoader loads
        // it asynchronously and imgListener rounds it.
        if (!TextUtils.isEmpty(myPhoto))
            ImageLoader.getInstance().displayImage(myPhoto, photo, VolleyUtil.iconOptions, imgListener);
        else
            photo.setImageDrawable(getResources().getDrawable(R.mipmap.center_moren));
    }

    // 获取未付款数
    private void getOrderNum() {
        // Hidden first, so a count from an earlier resume does not stay on screen when the user is
        // logged out, the request fails or the new count is zero.
        num_waitPay.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            RequestParams params = new RequestParams();
            params.addParameter("custid", AppAplication.getInstance().getUserId_2());
            HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
            request.sendMallGetSSLRequest(activity, "http://app.rental.example/leaseOrder/LeaseOrder!getOrdernumThree", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (jsonObject.optInt("status") == 0) {
                        int num = Integer.parseInt(jsonObject.optJSONObject("response").optString("waitPayAcount"));
                        // Only a positive count is shown; zero leaves the badge hidden.
                        if (num > 0) {
                            num_waitPay.setText(String.valueOf(num));
                            num_waitPay.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    // 获取包月保障费状态
    private void getMonthAccount() {
        // When logged out, the fee notice is hidden without sending a request.
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            contentView.findViewById(R.id.center_monthaccountdesc).setVisibility(View.GONE);
        } else {
            RequestParams params = new RequestParams();
            params.addParameter("custid", AppAplication.getInstance().getUserId_2());
            HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
            request.sendGETRequest(activity, "http://app.rental.example/monthOrder/Month!getUnPayMonthOrderByCustId", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // optInt defaults to 1 here, so a missing status counts as failure. The notice
                    // shows only for status 0 together with monthlyRentOrderStatus "1"; every
                    // other response, and onFailure, hides it.
                    if (jsonObject.optInt("status", 1) == 0 && "1".equals(jsonObject.optJSONObject("response").optString("monthlyRentOrderStatus"))) {
                        contentView.findViewById(R.id.center_monthaccountdesc).setVisibility(View.VISIBLE);
                        // monthAccountDesc is the same center_monthaccountdesc view made visible
                        // just above.
                        monthAccountDesc.setText(jsonObject.optJSONObject("response").optString("monthlyRentOrderDesc"));
                    } else {
                        contentView.findViewById(R.id.center_monthaccountdesc).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure() {
                    contentView.findViewById(R.id.center_monthaccountdesc).setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch opens one screen. All branches except settings and the QR scanner call
        // isLogin first, so a logged-out tap opens login instead.
        switch (v.getId()) {
            // 个人信息
            case R.id.center_info:
                if (isLogin()) {
                    startActivity(new Intent(activity, CustomerInfoActivity.class));
                }
                break;
            // The info row and the info view both open the same profile screen.
            case R.id.center_infoview:
                if (isLogin()) {
                    startActivity(new Intent(activity, CustomerInfoActivity.class));
                }
                break;
            // 设置
            case R.id.center_set:
                    startActivity(new Intent(activity, AppSetActivity.class));
                break;
            // 查看包月保障费详情
            case R.id.center_tomonthaccount:
                if (isLogin())
                    startActivity(new Intent(activity, Bills4MonthRentActivity.class));
                break;
            // 查看更多订单
            case R.id.center_more_order:
                if (isLogin()) {
                    Intent intent = new Intent(activity, CustomerRentOrdersActivity.class);
                    intent.putExtra("orderStatus", "all");
                    startActivity(intent);
                }
                break;
            // Same as center_more_order: the order list with orderStatus "all".
            case R.id.center_allorder:
                if (isLogin()) {
                    Intent intent = new Intent(activity, CustomerRentOrdersActivity.class);
                    intent.putExtra("orderStatus", "all");
                    startActivity(intent);
                }
                break;
            // 查看进行中的订单
            case R.id.center_jinxing:
                if (isLogin()) {
                    Intent intent = new Intent(activity, CustomerRentOrdersActivity.class);
                    intent.putExtra("orderStatus", "inlease");
                    startActivity(intent);
                }
                break;
            // 查看未付款的订单
            case R.id.center_daifukuan:
                if (isLogin()) {
                    Intent intent = new Intent(activity, CustomerRentOrdersActivity.class);
                    intent.putExtra("orderStatus", "nopaid");
                    startActivity(intent);
                }
                break;
            // 查看已完成的订单
            case R.id.center_yiwancheng:
                if (isLogin()) {
                    Intent intent = new Intent(activity, CustomerRentOrdersActivity.class);
                    intent.putExtra("orderStatus", "overlease");
                    startActivity(intent);
                }
                break;
            // 查看待退款的订单
            case R.id.center_tuikuan:
                // Refunds open a separate screen, still passing orderStatus "all".
                if (isLogin()) {
                    Intent intent = new Intent(activity, RefundRentOrdersActivity.class);
                    intent.putExtra("orderStatus", "all");
                    startActivity(intent);
                }
                break;

            // 账单
            case R.id.center_money:
                if (isLogin()) {
                    // 跳转到我的钱包界面
                    startActivity(new Intent(activity, MyWalletActivity.class));
                }
                break;
            // 卡包
            case R.id.center_card:
                if (isLogin()) {
                    startActivity(new Intent(activity, MyVipCardActivity.class));
                }
                break;
            // 兑换和特惠
            case R.id.center_youhui:
                if (isLogin()) {
                    startActivity(new Intent(activity, MyCouponActivity.class));
                }
                break;
            // 预约车辆
            case R.id.center_yuyue:
                if (isLogin()) {
                    startActivity(new Intent(activity, CustomerAppointment.class));
                }
                break;
            // 邀请好友
            case R.id.center_friends:
                if (isLogin()) {
                    startActivity(new Intent(activity, RecommendActivity.class));
                }
                break;
            // 关注车辆
            case R.id.center_guanzhu:
                if (isLogin()) {
                    // The collection screen is opened with collectionstatus "0".
                    Intent collection_goods = new Intent(activity, CustomerCollectionActivity.class);
                    collection_goods.putExtra("collectionstatus", "0");
                    startActivity(collection_goods);
                }
                break;
            // 意见反馈
            case R.id.center_fankui:
                if (isLogin()) {
                    startActivity(new Intent(activity, CustomerOpinionActivity.class));
                }
                break;
            // 扫描二维码
            case R.id.center_sao: {
                    // Scanning opens without a login check.
                    startActivity(new Intent(activity, CaptureActivity.class));
            }
                break;
        }
    }

    /**
     * Returns whether a user id is stored. When none is, it also starts LoginActivity, so callers
     * act only on true and need no else branch.
     */
    private boolean isLogin() {
        if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            startActivity(new Intent(activity, LoginActivity.class));
            return false;
        } else {
            return true;
        }
    }
}
