/*
 * Shows a customer's VIP cards as swipeable pages, with the selected card's rules and its latest
 * linked order listed below the pager. On creation the views are bound and a GET request fetches
 * the card list. A non-empty list builds one fragment per card and a row of page dots. Otherwise a
 * no-data panel replaces the scroll view. Each page selection, including the forced selection of
 * page 0, rebuilds the rules row from that card's JSON and requests one order for the card, which
 * fills the order panel, status text, original-order link and renew button. Card number, order
 * number and item code from those replies are kept in fields for the click handler, and a separate
 * request opens the help page in a web view.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.fragment.MyVipCarFragment;
import com.ralsazo.cbyshare.listener.GuidePageChangeListener;
import com.ralsazo.cbyshare.model.RentOrder;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.ProgressDialogUtils;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose single click handler serves the back icon, help icon, "more" link, order row and
 * product image. cardList is the only data source for both the pages and the rules, and it is
 * replaced on every card-list reply.
 */
public class MyVipCardActivity extends BaseActivity implements View.OnClickListener{
    ScrollView svData;
    ViewPager vpVipCards;
    /**
     * Holds one fragment per entry of cardList, in the same order, so pager position i always maps
     * to cardList element i.
     */
    ArrayList<MyVipCarFragment> fragments = new ArrayList<>();
    /**
     * Card array from the latest card-list reply. It is null until a reply arrives and is reset to
     * null at the start of each new successful reply.
     */
    JSONArray cardList;
    /**
     * Row of page-indicator dots with one dot per card; it stays empty when there is only one
     * card.
     */
    LinearLayout imageGroup;
    /**
     * Filled with one view per rule of the selected card and rebuilt on every page change.
     */
    LinearLayout llRules;
    /**
     * Shown in place of svData when the server returns no cards or a non-success status.
     */
    LinearLayout llNoData;

    /**
     * llOneOrder and rlNoData are toggled as a pair, so once an order request finishes exactly one
     * of them is visible.
     */
    LinearLayout llOneOrder;
    RelativeLayout rlNoData;
    /** front页面一个订单  */
    TextView orderNo, orderStatus, orderCreateDate;
    ImageView orderdetail_rent_img, ivXin;
    /** front页右边信息 */
    TextView orderdetail_item_info;
    TextView order_rent, order_rent_num, product_price;
    /** 支付按钮区域 */
    LinearLayout pay_layout;
    /** front页一个订单的 安装费， 安装件数， 运费， 总价*/
    TextView anzhuang_price, anzhuang_num, price_sum, freight_price;
    /** 显示替换订单按钮 */
    RelativeLayout replaceOrder;
    TextView replaceOrderTxt;
    ImageView replaceOrderImg;
    /** 配件换新按钮 **/
    Button btZhihuan;

    /**
     * Card number of the selected page. It is set at the start of getOrders, so it changes even
     * when the order request never completes.
     */
    String cardNum;
    /**
     * orderNum and chitemCode come from the latest order reply that held an order, and they keep
     * their earlier values when a later reply has none.
     */
    String orderNum;
    String chitemCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vip_card);
        setViews();
    }

    /**
     * Binds every view field. requestData runs last because its callbacks and dataViewShow write
     * to these fields.
     */
    private void setViews() {
        svData = (ScrollView) findViewById(R.id.svData);
        vpVipCards = (ViewPager) findViewById(R.id.vpVipCards);
        imageGroup = (LinearLayout) findViewById(R.id.imageGroup);

        llRules = (LinearLayout) findViewById(R.id.llRules);

        llNoData = (LinearLayout) findViewById(R.id.llNoData);

        orderNo = (TextView) findViewById(R.id.orderNo_textview);
        orderStatus = (TextView) findViewById(R.id.order_status);
        orderCreateDate = (TextView) findViewById(R.id.order_createdate);
        orderdetail_rent_img = (ImageView) findViewById(R.id.orderdetail_rent_img);
        ivXin = (ImageView) findViewById(R.id.ivXin);

        orderdetail_item_info = (TextView) findViewById(R.id.orderdetail_item_info);

        order_rent = (TextView) findViewById(R.id.order_rent);
        order_rent_num = (TextView) findViewById(R.id.order_rent_num);
        product_price = (TextView) findViewById(R.id.product_price);
        pay_layout = (LinearLayout) findViewById(R.id.pay_layout);
        anzhuang_price = (TextView) findViewById(R.id.anzhuang_price);
        anzhuang_num = (TextView) findViewById(R.id.anzhuang_num);
        price_sum = (TextView) findViewById(R.id.price_sum);
        freight_price = (TextView) findViewById(R.id.freight_price);
        btZhihuan = (Button) findViewById(R.id.btZhihuan);

        replaceOrder = (RelativeLayout) findViewById(R.id.replaceOrder);
        replaceOrderTxt = (TextView) findViewById(R.id.replaceOrderTxt);
        replaceOrderImg = (ImageView) findViewById(R.id.replaceOrderImg);

        llOneOrder = (LinearLayout) findViewById(R.id.llOneOrder);
        rlNoData = (RelativeLayout) findViewById(R.id.rlNoData);

        requestData();
    }

    /**
     * Offline, it shows a "network unavailable" toast and hides both svData and llNoData, which
     * leaves the page blank. Online, it shows a progress dialog and sends a GET with the customer
     * id, and both callbacks dismiss that dialog.
     */
    private void requestData() {
        if (!SystemUtil.isNetworkAvailable(MyVipCardActivity.this)) {
            ToastCenterUtil.warningShowShort(MyVipCardActivity.this, "当前网络不可用");
            svData.setVisibility(View.GONE);
            llNoData.setVisibility(View.GONE);
        } else {
            ProgressDialogUtils.showDialog(MyVipCardActivity.this);
            HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
            String url = "http://mobile.carshare.example/appCard/AppCard!firstPageForVipCard?custid="
                    + SystemUtil.getCustomerID(getApplicationContext());
            httpVolleyChebyUtils.sendGETRequest(MyVipCardActivity.this, url, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Cleared first so that dataViewShow never reads a previous list when the new
                    // reply lacks one.
                    cardList = null;
                    ProgressDialogUtils.dismssDialog();
                    // Status 0 means success. Any other status shows the no-data panel plus the
                    // server's description, falling back to a generic failure message when the
                    // description is empty.
                    if (jsonObject.optInt("status") == 0){
                        JSONObject response = jsonObject.optJSONObject("response");
                        // When the response object is absent on status 0, neither panel changes
                        // visibility.
                        if (response != null) {
                            cardList = response.optJSONArray("cardList");
                            if (cardList != null && cardList.length() > 0) {
                                dataViewShow();
                            } else {
                                noDataViewShow();
                            }
                        }
                    } else {
                        noDataViewShow();
                        if (TextUtils.isEmpty(jsonObject.optString("description"))) {
                            ToastCenterUtil.errorShowShort(MyVipCardActivity.this, "获取会员卡信息失败");
                        } else {
                            ToastCenterUtil.errorShowShort(MyVipCardActivity.this, jsonObject.optString("description"));
                        }
                    }
                }
                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                    ToastCenterUtil.errorShowShort(MyVipCardActivity.this, "获取会员卡信息失败");
                }
            });
        }
    }

    private void noDataViewShow() {
        svData.setVisibility(View.GONE);
        llNoData.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in the data view, then builds the dot row, the page listener and a pager with one
     * fragment per card.
     */
    private void dataViewShow() {
        svData.setVisibility(View.VISIBLE);
        llNoData.setVisibility(View.GONE);
        if (cardList != null && cardList.length()>0) {
            CustomerPageChangeListener gpcl = new CustomerPageChangeListener();
            imageGroup.removeAllViews();
            // Dots are built only for more than one card. For example, 3 cards give one red dot
            // followed by two gray dots, all sharing one LayoutParams with 5px side margins. A
            // single card gets no dots, and the listener receives null instead of the row.
            if (cardList.length() != 1) {
                ImageView imageView = new ImageView(imageGroup.getContext());
                imageView.setImageResource(R.drawable.redpoint);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(layoutParams);
                imageGroup.addView(imageView);
                for (int i = 1; i < cardList.length(); i++) {
                    ImageView grayPoint = new ImageView(imageGroup.getContext());
                    grayPoint.setImageResource(R.drawable.graypoint);
                    grayPoint.setLayoutParams(layoutParams);
                    imageGroup.addView(grayPoint);
                }
                gpcl.setLinearLayout(imageGroup);
            } else {
                gpcl.setLinearLayout(null);
            }
           // Registered on each call of this method. This listener is what loads the rules and the
           // order whenever the user swipes.
           vpVipCards.addOnPageChangeListener(gpcl);
            fragments.clear();

            // The adapter's count follows fragments.size(), so the adapter is created while the
            // list is empty and refreshed by notifyDataSetChanged once the fragments are added
            // below.
            PagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {

                @Override
                public Fragment getItem(int position) {
                    // Returns the pre-created fragment for the position and sets the matching card
                    // JSON on it before the pager attaches it.
                    MyVipCarFragment fragment = fragments.get(position);
                    fragment.setJson(cardList.optJSONObject(position));
                    return fragment;
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }
            };
            vpVipCards.setAdapter(pagerAdapter);

            // Adds one fragment per card, each at the same index as its card in cardList.
            for (int i = 0; i < cardList.length(); i++) {
                fragments.add(new MyVipCarFragment());
            }
            pagerAdapter.notifyDataSetChanged();
            // ViewPager does not fire onPageSelected when the current item does not change. The
            // listener is therefore called directly so the first card's rules and order load.
            vpVipCards.setCurrentItem(0);
            gpcl.onPageSelected(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivReturn:
                finish();
                break;
            case R.id.ivShuoming:
                getAndStartDescribtion();
                break;
            // Opens the order list for the card number stored by the most recent getOrders call.
            case R.id.llMore:
                Intent intent = new Intent(this, VipCardOrdersActivity.class);
                intent.putExtra("cardNum", cardNum);
                startActivity(intent);
                break;
            // Requires a selected card number, then opens the detail of the order number saved
            // from the last order reply.
            case R.id.llOneOrder:
                if (!TextUtils.isEmpty(cardNum)) {
                    Intent orderDetailIntent = new Intent(this, RentOrderDetailActivity.class);
                    orderDetailIntent.putExtra("orderNum", orderNum);
                    startActivity(orderDetailIntent);
                }
                break;

            // Opens the product detail only after an order reply has supplied an item code.
            case R.id.orderdetail_rent_img:
                if (!TextUtils.isEmpty(chitemCode)) {
                    StringUtil.skipDetailPage(this, chitemCode);
                }
                break;
        }
    }

    /**
     * Page listener that first runs the base handling, which was given the dot row or null above.
     * It then rebuilds the rules for the selected card and requests that card's order.
     */
    private class CustomerPageChangeListener extends GuidePageChangeListener {
        @Override
        public void onPageSelected(int currentPosition) {
            super.onPageSelected(currentPosition);
            // Width 0 with weight 1 splits llRules evenly, so with 4 rules each view takes a
            // quarter of the row. This one params object is reused by every rule view.
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            JSONObject object = cardList.optJSONObject(currentPosition);
            // Cleared before adding so that rules of the previously selected card do not remain.
            llRules.removeAllViews();
            if (object != null) {
                JSONArray cardRulesList = object.optJSONArray("cardRulesList");
                if (cardRulesList != null && cardRulesList.length()>0) {
                    for (int i = 0; i<cardRulesList.length(); i++) {
                        JSONObject jsonObject = cardRulesList.optJSONObject(i);
                        View view = View.inflate(MyVipCardActivity.this, R.layout.view_vipcard_rule, null);
                        ImageView iv = (ImageView) view.findViewById(R.id.ivVipCardRule);
                        TextView tv = (TextView) view.findViewById(R.id.tvVipCardRule);
                        // Each rule shows its image URL through the image loader and its name as
                        // text. optString gives empty strings for missing keys.
                        ImageLoader.getInstance().displayImage(jsonObject.optString("ruleImg"), iv);
                        tv.setText(jsonObject.optString("ruleName"));
                        view.setLayoutParams(itemLayoutParams);
                        llRules.addView(view);
                    }
                }
            }
            // Each page selection sends one order request for that card's number.
            getOrders(object.optString("cardNumber"));
        }
    }

    /**
     * Stores the card number, then requests just one order (type=one) for that card. Offline, it
     * shows a toast and swaps the order panel for the no-order panel.
     */
    private void getOrders(String cardNum) {
        this.cardNum = cardNum;
        if (!SystemUtil.isNetworkAvailable(MyVipCardActivity.this)) {
            ToastCenterUtil.warningShowShort(MyVipCardActivity.this, "当前网络不可用");
            llOneOrder.setVisibility(View.GONE);
            rlNoData.setVisibility(View.VISIBLE);
        } else {
            ProgressDialogUtils.showDialog(MyVipCardActivity.this);
            HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
            String url = "http://mobile.carshare.example/appCard/AppCard!getOrdersByVipCardNum?custid=" + SystemUtil.getCustomerID(getApplicationContext())
                    + "&cardnumber=" + cardNum + "&type=one";
            httpVolleyChebyUtils.sendGETRequest(MyVipCardActivity.this, url, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ProgressDialogUtils.dismssDialog();
                    // Any reply lacking status 0, a response, a oneCard object or a non-empty
                    // cardOrderList ends with the no-order panel. Only a non-success status also
                    // shows the server's description.
                    if (jsonObject.optInt("status") == 0){
                        JSONObject response = jsonObject.optJSONObject("response");
                        if (response != null) {
                            JSONObject oneCard = response.optJSONObject("oneCard");
                            if (oneCard != null) {
                                JSONArray cardOrderList = oneCard.optJSONArray("cardOrderList");
                                if (cardOrderList != null && cardOrderList.length()>0) {
                                    // Only the first order, and the first entry of its
                                    // singleOrderDetailList, are shown.
                                    JSONObject orderInfo = cardOrderList.optJSONObject(0);
                                    JSONObject order = orderInfo.optJSONArray("singleOrderDetailList").optJSONObject(0);
                                    // Values come from several levels of the reply. Item-level
                                    // values (amount, prices, codes, image, description) come from
                                    // the detail entry. Order-level values (orderBorn, orderNum,
                                    // orderState, orderSum, buttons, related order numbers) come
                                    // from orderInfo. The nickname comes from response, and the
                                    // freight price from the nested orderPriceparams object.
                                    final RentOrder rentOrder = new RentOrder(order.optString("amount"), order.optString("allLeasePrice"), order.optString("lastDaysStr"), order.optString("itemCode"), order.optString("description"), order.optString("adapterCar"), order.optString("price"), order.optString("imageUrl"), order.optString("chitemCode"), order.optString("leasePrice"), orderInfo.optString("orderBorn"), order.optString("installPrice"), orderInfo.optString("orderNum"), orderInfo.optInt("orderState"), response.optString("nickName"), orderInfo.optString("orderSum"), orderInfo.optJSONObject("orderPriceparams").optString("freightprice"), order.optString("isEvaluate"), order.optString("installAmount"), orderInfo.optJSONArray("permissionButton"), orderInfo.optString("replacementOrderNum"), orderInfo.optString("parentOrderNum"), orderInfo.optString("showVIPCardAfterPagFlag"));
                                    rentOrder.setProType(orderInfo.optString("proType"));
                                    rentOrder.setOriginalOrderType(orderInfo.optString("originalOrderType"));
                                    // Saved for the click handler so the order row and product
                                    // image open the order being shown.
                                    chitemCode = rentOrder.getChitemCode();
                                    orderNum = rentOrder.getOrderNum();
                                    setOneOrderView(rentOrder);
                                } else {
                                    llOneOrder.setVisibility(View.GONE);
                                    rlNoData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                llOneOrder.setVisibility(View.GONE);
                                rlNoData.setVisibility(View.VISIBLE);
                            }
                        } else {
                            llOneOrder.setVisibility(View.GONE);
                            rlNoData.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llOneOrder.setVisibility(View.GONE);
                        rlNoData.setVisibility(View.VISIBLE);
                        ToastCenterUtil.errorShowShort(MyVipCardActivity.this, jsonObject.optString("description"));
                    }
                }
                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                    llOneOrder.setVisibility(View.GONE);
                    rlNoData.setVisibility(View.VISIBLE);
                    ToastCenterUtil.errorShowShort(MyVipCardActivity.this, "获取关联订单信息失败");
                }
            });
        }
    }

    /**
     * Fills the order panel from one order: product details and prices, a status text chosen by
     * state, a link to a replaced or split original order, and the renew button driven by the
     * permission list.
     */
    private void setOneOrderView(final RentOrder rentOrder) {
        llOneOrder.setVisibility(View.VISIBLE);
        rlNoData.setVisibility(View.GONE);
        orderNo.setText(rentOrder.getOrderNum());
        orderCreateDate.setText(rentOrder.getOrderBorn());
        ImageLoader.getInstance().displayImage(rentOrder.getImageUrl(), orderdetail_rent_img, VolleyUtil.options);
        // Uses this order's item code directly, captured in the listener, rather than the
        // chitemCode field.
        orderdetail_rent_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtil.skipDetailPage(MyVipCardActivity.this, rentOrder.getChitemCode());
            }
        });
        // The new badge is hidden only for proType "old"; any other value, including an empty one,
        // shows it.
        if ("old".equals(rentOrder.getProType())){
            ivXin.setVisibility(View.GONE);
        }else {
            ivXin.setVisibility(View.VISIBLE);
        }

        // Puts the description and the compatible car on two lines.
        orderdetail_item_info.setText(rentOrder.getDescription() + "\n" + rentOrder.getAdapterCar());

        order_rent.setText("¥ " + StringUtil.formateDouble(rentOrder.getLeasePrice())+ "/天");
        order_rent_num.setText("X" + rentOrder.getAmount());
        product_price.setText("¥ " + StringUtil.formateDouble(rentOrder.getPrice()));

        anzhuang_price.setText("¥ " + StringUtil.formateDouble(rentOrder.getInstallPrice()));
        anzhuang_num.setText("X" + rentOrder.getInstallAmount());

        price_sum.setText("¥ " + StringUtil.formateDouble(rentOrder.getOrderSum()));
        freight_price.setText("(含运费¥ " + StringUtil.formateDouble(rentOrder.getFreight_price()) + ")");
        int orderState = rentOrder.getOrderState();
        // The payment area is hidden by default, and only state 17 shows it.
        pay_layout.setVisibility(View.GONE);
        // States map to text and color as follows: 5 and 6 give black cancelled texts, 16 gives
        // green with the days, and 17 gives green with the days plus the payment area. 19 or 21
        // give orange booked, 20 gives black completed, 4 gives black purchased, and 22 or 24 give
        // green booked but not installed. Any other state leaves the status text and color as they
        // were.
        if (orderState == 5) {
            orderStatus.setTextColor(Color.BLACK);
            orderStatus.setText("已取消，退款中");
        } else if (orderState == 6) {
            orderStatus.setTextColor(Color.BLACK);
            orderStatus.setText("已取消");
        } else if (orderState == 16) {
            orderStatus.setTextColor(Color.parseColor("#00c87c"));
            orderStatus.setText("共享中：" + rentOrder.getLastDaysStr() + "天");
        } else if (orderState == 17) {
            orderStatus.setTextColor(Color.parseColor("#00c87c"));
            pay_layout.setVisibility(View.VISIBLE);
            orderStatus.setText("待付款,共享" + rentOrder.getLastDaysStr() + "天");
        } else if (orderState == 19 || orderState == 21) {
            orderStatus.setTextColor(Color.parseColor("#ff8000"));
            orderStatus.setText("已预约...");
        } else if (orderState == 20 || orderState == 4) {
            orderStatus.setTextColor(Color.BLACK);
            if (orderState == 20) {
                orderStatus.setText("已完成");
            } else {
                orderStatus.setText("已购买");
            }
        } else if (orderState == 22 || orderState == 24) {
            orderStatus.setTextColor(Color.parseColor("#00c87c"));
            orderStatus.setText("已预约，未安装");
        }

        boolean isReplace = false;
        boolean isSplit = false;
        String oldOrderNum = null;
        String replacementOrderNum = rentOrder.getReplacementOrderNum();
        String parentOrderNum = rentOrder.getParentOrderNum();
        // The related-order link is hidden when both numbers are empty. replacementOrderNum takes
        // precedence, so when both are set the replacement number is the one shown and opened.
        if (TextUtils.isEmpty(replacementOrderNum) && TextUtils.isEmpty(parentOrderNum)) {
            replaceOrder.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(replacementOrderNum)) {
                isReplace = true;
                oldOrderNum = replacementOrderNum;
            }else if (!TextUtils.isEmpty(parentOrderNum)) {
                isSplit = true;
                oldOrderNum = parentOrderNum;
            }

            if (isReplace || isSplit) {
                replaceOrder.setVisibility(View.VISIBLE);
                // Shows the original order type label, a colon, and the old order number. Both the
                // text and the arrow image open that order's detail with type "oldOrder".
                replaceOrderTxt.setText(rentOrder.getOriginalOrderType()+ "："+ "原订单 " + oldOrderNum);
                final String finalOldOrderNum = oldOrderNum;

                replaceOrderTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyVipCardActivity.this, RentOrderDetailActivity.class);
                        intent.putExtra("type", "oldOrder");
                        intent.putExtra("orderNum", finalOldOrderNum);
                        MyVipCardActivity.this.startActivity(intent);
                    }
                });

                replaceOrderImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyVipCardActivity.this, RentOrderDetailActivity.class);
                        intent.putExtra("type", "oldOrder");
                        intent.putExtra("orderNum", finalOldOrderNum);
                        MyVipCardActivity.this.startActivity(intent);
                    }
                });
            }
        }

        // The renew button is visible only when some entry has permission "goToChangeNew" with
        // flag "Y". The loop stops at the first such entry, so that entry's reason is the one
        // used, and a missing or empty list hides the button.
        JSONArray permissionButton = rentOrder.getPermissionButton();
        if (permissionButton != null && permissionButton.length()>0) {
            boolean isShowButton = false;
            for (int i = 0; i< permissionButton.length(); i++) {
                JSONObject permission = permissionButton.optJSONObject(i);
                final String reason = permission.optString("reason");
                if ("goToChangeNew".equals(permission.optString("permission")) && permission.optString("flag").equals("Y")) {
                    isShowButton = true;
                    btZhihuan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A non-empty reason is shown in a dialog instead of opening the rent
                            // product screen.
                            if (!TextUtils.isEmpty(reason)) {
                                DialogUtil.showCustomMsgDialog(activity, "不可置换的原因："+ reason);
                            } else {
                                startActivity(new Intent(getApplicationContext(), RentProductActivity.class));
                            }
                        }
                    });
                    break;
                }
            }
            if (isShowButton) {
                btZhihuan.setVisibility(View.VISIBLE);
            } else {
                btZhihuan.setVisibility(View.GONE);
            }
        } else {
            btZhihuan.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the help page location. A web view opens with title, link and share link only when
     * openUrl is non-empty; otherwise, and on failure, the only effect is dismissing the dialog.
     * Offline, the only effect is a toast.
     */
    private void getAndStartDescribtion() {
        if (!SystemUtil.isNetworkAvailable(MyVipCardActivity.this)) {
            ToastCenterUtil.warningShowShort(MyVipCardActivity.this, "当前网络不可用");
        } else {
            ProgressDialogUtils.showDialog(MyVipCardActivity.this);
            HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
            String url = "http://mobile.carshare.example/appHelp/appHelp!getVIPCardHelpInstructions";
            httpVolleyChebyUtils.sendGETRequest(MyVipCardActivity.this, url, null, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    ProgressDialogUtils.dismssDialog();
                    if (!TextUtils.isEmpty(jsonObject.optString("openUrl"))) {
                        Intent intent = new Intent(MyVipCardActivity.this, WebviewShowActivity.class);
                        intent.putExtra("Title", jsonObject.optString("shareTitle"));
                        intent.putExtra("ShowLink", jsonObject.optString("openUrl"));
                        intent.putExtra("shareUrl", jsonObject.optString("shareUrl"));
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure() {
                    ProgressDialogUtils.dismssDialog();
                }
            });
        }
    }
}
