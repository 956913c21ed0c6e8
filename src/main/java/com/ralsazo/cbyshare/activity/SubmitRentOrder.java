/*
 * Confirms a lease, replace, buyout or exchange order before it is placed. onCreate binds the
 * views and listeners, reads the order type, product and store or mail-address data from the
 * launching Intent, and then asks the server for a priced preview; for exchange orders it first
 * loads the two exchange modes and requests the preview only after that. User changes to the store
 * or address, the coupon, the wallet switch or the exchange mode lead to a new getDetail call, and
 * onResponseSuccess redraws prices, wallet state and coupon counts from the reply. Fields such as
 * couponid, newLevel, walletprice, realtime, cardParams and isreferTip are shared between the
 * preview request and the final submitOrder request. Slide-up panels for install time, coupons and
 * exchange mode are opened and closed only through setmOpenAction and setmCloseAction.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.CouponAdapter_SubmitOrder;
import com.ralsazo.cbyshare.util.CheckUtil;
import com.ralsazo.cbyshare.util.ClickUtils;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.ScrollViewSetListener;
import com.ralsazo.cbyshare.view.SwitchButton;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick dispatches on the view id for the back button, store
 * and address rows, install-time panel, submit button and exchange-mode choices; several other
 * public methods take a View and are not wired here.
 */
public class SubmitRentOrder extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Created the first time a store's day list is shown, or on a later store change; it stays
	 * null while the first load has an empty timeMapList.
	 */
	private DayAdapter dayAdapter;
	private LinearLayout listTime;
	private RelativeLayout selectTime;
	private RelativeLayout selectInTime;
	private TextView referrerTip;
	private EditText referrerCode;
	private EditText notes;
	private EditText personName;
	private EditText personPhone;
	private TextView submitOrder;
	/**
	 * Time slots of the day currently shown, from splitting that day's comma-separated "time"
	 * value.
	 */
	private String[] times;
	private TextView installTime;
	private ListView listviewDay;
	/**
	 * Product block of the latest preview. The store and address rows and setCoupon read proNum,
	 * proId and categoryId from it, so they depend on a preview having arrived.
	 */
	private JSONObject oneProductStr = null;
	private JSONObject oneInstallStore = null;
	private JSONObject oneMailAddressInfo = null;
	/**
	 * Default recipient from the first preview only; later previews do not replace it.
	 */
	private JSONObject custInstallRecipient = null;
	private JSONObject paramsPrice;
	/**
	 * Set only for exchange orders; when non-null, submitOrder sends its cardNumber as cardnum.
	 */
	private JSONObject cardParams = null;
	private RelativeLayout shareorder_store;
	private TextView storeName;
	private TextView storeAddress;
	private TextView carType;
	/**
	 * Bookable days for the chosen store; each entry carries desc (the label), time
	 * (comma-separated slots) and realTime (the value sent as timestr).
	 */
	private JSONArray timeMapList = null;
	// 数据
	private String pid;
	private String amount;
	private String areaid;
	/**
	 * realTime of the chosen slot. submitOrder refuses store orders while it is empty, and a store
	 * change sets it back to null so a slot must be picked again.
	 */
	private String realtime = null;
	/**
	 * Read from the "type" extra; initVisible, getDetail and submitOrder all branch on or send it.
	 */
	private String orderType;// 标明订单的来源
	private String cardNum;// 置换卡的卡号
	/**
	 * Read from the "selectedCar" preferences; when non-empty it is sent as carid and the car name
	 * is shown.
	 */
	private String carId;// 当前选择的车型id
	/**
	 * Snapshot of the app's default store id, compared in setStoreInfo to tell the user when the
	 * default store has changed.
	 */
	private String defaultStoreId;
	private View loadingLayout;
	private View submit_progress;
	private ImageView productIcon;
	private TextView productName;
	private TextView productColor;
	private TextView productPrice;
	private TextView productSharePrice;
	private TextView productNum;
	private TextView installNum;
	private TextView installPrice;
	private TextView diffPrice;// 好多地方都会用到的差价的温馨提示
	/**
	 * Recipient address id from the first preview, sent as addrid for store orders.
	 */
	private String addrid;// 再次提交订单时需要用到的地址标识id
	// 被换租订单相关组件
	private LinearLayout shareorderReplace;
	private TextView replaceOrderNum;
	private TextView replaceOrderBorn;
	private TextView replaceAmount;
	private TextView replacePrice;
	private TextView replaceName;
	private TextView replaceColor;
	private TextView replaceLeasePrice;
	private ImageView replaceImg;
	// 换租卡的相关信息
	private TextView diffPrice0;
	private TextView cardNumber;
	private TextView cardLimitPrice;
	private TextView cardChangeNum;
	private TextView exchangeDiffPrice;
	private JSONObject replaceMsg;
	// 共享订单拆分后的价格
	private TextView bottomProductPrice;
	private TextView replaceInstallPrice;// 安装费用
	private TextView walletSum;// 我的钱包-->>已选现金
	private SwitchButton moneySwitch;// 支付方式选择
	private TextView couponPrice;// 使用卡券面值
	private TextView walletPrice;// 钱包抵扣面值
	private TextView realPrice;// 实际支付价格
	private TextView bottomPrice;// 底部实际支付价格
	private LinearLayout view_couponList;// 卡券列表
	private TextView view_coupon_amount;
	private CouponAdapter_SubmitOrder couponAdapter;
	private ArrayList<JSONObject> couponList;// 可使用的优惠卡列表
	private ArrayList<JSONObject> notCouponList;// 不可使用的卡券列表
	private ListView couponListView;
	private View couponView;// 卡券列表递进View
	// 卡券类型切换
	private TextView view_canuse_coupon;
	private TextView view_notuse_coupon;
	private View line_canuse_coupon;
	private View line_notuse_coupon;
	// 底部联动
	private LinearLayout bottom_tip;
	private TextView bottom_time;
	private TextView bottom_address;
	private ScrollViewSetListener scrollview;
	// 换租 共享订单换租 高性能换租
	private RelativeLayout selectExchangeType;
	private TextView exchangeType;
	private LinearLayout exchangeCard;
	private RelativeLayout exchangeTypeDialog;
	private TextView typeNew, typeEight;
	/**
	 * First and second entries of the exchange-mode reply; the type_new and type_eight clicks read
	 * their "select" flag and "exchangeModeDesc" text.
	 */
	private JSONObject tenJson, eightJson;// 存放服务器返回的的两种之一换种方式的json
	private CheckBox buyAgreement;
	/**
	 * addid is the chosen mail address id; walletUseDesc is the server's reason why the wallet
	 * cannot be switched on.
	 */
	private String addid, walletUseDesc;
	/**
	 * walletprice is the wallet balance and realprice the amount due, both parsed from the latest
	 * preview; turning the switch on asks to verify the smaller of the two.
	 */
	private double walletprice = 0, realprice = 0;
	/**
	 * True when the balance is positive but the server disallows wallet use; the switch then shows
	 * walletUseDesc instead of opening verification.
	 */
	private boolean walletTipStatus = false;// 区分钱包提示和转到钱包密码界面
	/**
	 * Becomes true after the coupon list has loaded, so setCoupon fetches it only once per screen.
	 */
	private boolean getCoupon = false;
	/**
	 * Sent as newlevel only when non-empty, which happens only after an exchange mode has been
	 * picked.
	 */
	private String newLevel = "";// 置换方式，Y为全新更换，N为共享更换
	private TranslateAnimation mCloseAction, mShowAction;
	/**
	 * "Y" until the first successful preview, then "N" for every later getDetail request.
	 */
	private String firstvisit = "Y";
	/**
	 * couponid is the applied coupon, empty or null for none; proOrderNum is the order being
	 * replaced or exchanged; referrerString is the stored referral code last read in onResume.
	 */
	private String couponid, proOrderNum, referrerString;

	// 邮寄地址
	private boolean isMailOrder = false;
	private TextView mailName;
	private TextView mailPhone;
	private TextView mailAddress;
	private TextView mailpostPrice;

	/**
	 * Shared by the store picker and the address list, so both results arrive through
	 * setAddressAreaInfo, which chooses mail or store handling from isMailOrder.
	 */
	private final int ToSelectInstallStore = 1;
	private final int ToCheckPayPwd = 2;
	/**
	 * False after a referral code failed verification; submitOrder refuses to send while it is
	 * false.
	 */
	private boolean isreferTip = true;
	/**
	 * Lets only the first preview fill the recipient name and phone, so values typed later are not
	 * overwritten by refreshes.
	 */
	private boolean isFirstGetDetail = true;

	private TextView topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_shareorder);
		// Views must be bound before initDatas, because initVisible and setAddressAreaInfo write
		// into them straight away.
		initViews();
		initDatas();
	}
	protected void onResume() {
		super.onResume();
		// On each resume a stored referral code is checked first and the app-wide recommendation
		// code is used only when none is stored; isAutoAdd true means a result is written into the
		// input field.
		referrerString = SystemUtil.getRefeCode(this, true);
		if (!TextUtils.isEmpty(referrerString)) {
			checkReferralCode(referrerString, true);
		} else {
			referrerString = AppAplication.getInstance().getOtherRecommenCode();
			if (!TextUtils.isEmpty(referrerString))
				checkReferralCode(referrerString, true);
		}
	}

	/**
	 * Reads the order identity from the Intent, sets the layout for the order type, fills store or
	 * mail data, and then starts the preview request chain.
	 */
	public void initDatas() {
		proOrderNum = getIntent().getStringExtra("ordernum");
		orderType = getIntent().getStringExtra("type");
		cardNum = getIntent().getStringExtra("cardnum");
		couponList = new ArrayList<>();
		notCouponList = new ArrayList<>();
		// initVisible has to run before setAddressAreaInfo, because for buyout orders it sets
		// isMailOrder, which setAddressAreaInfo reads to choose between mail and store parsing.
		initVisible();
		defaultStoreId = AppAplication.getDefaultStoreId();
		// true marks the first load, which also takes pid and amount from the Intent and
		// preselects the first install slot.
		setAddressAreaInfo(getIntent(), true);
		// 进来就要请求接口-->>更新价格信息啊
		getExchangeMode();
	}

	/**
	 * Shows or hides the sections each order type needs and sets the title; a type outside the
	 * four cases leaves the layout as inflated.
	 */
	private void initVisible() {
		// 读取当前选择的车型
		carId = getSharedPreferences("selectedCar", MODE_PRIVATE).getString("carId", null);
		switch (orderType) {
		case "lease":
			topTitle.setText("确认租用订单");
			shareorderReplace.setVisibility(View.GONE);
			break;
		case "replace":
			topTitle.setText("确认换租订单");
			shareorderReplace.setVisibility(View.VISIBLE);
			diffPrice0.setText("被换租订单");
			break;
		// Only the buyout branch calls mailingAddress, so mail delivery is possible only for
		// buyout orders.
		case "buyout":
			topTitle.setText("确认购买订单");
			shareorderReplace.setVisibility(View.GONE);
			findViewById(R.id.shareorder_shareprice0).setVisibility(View.GONE);
			findViewById(R.id.shareorder_shareprice).setVisibility(View.GONE);
			findViewById(R.id.bottom_price).setVisibility(View.VISIBLE);
			// 根据意向的使用方式，二次判断
			mailingAddress();
			break;
		// Exchange orders show the old order, the exchange-mode row, the card block and the
		// price-difference rows, and hide the daily lease price rows.
		case "exchange":
			topTitle.setText("确认置换订单");
			shareorderReplace.setVisibility(View.VISIBLE);
			findViewById(R.id.shareorder_shareprice0).setVisibility(View.GONE);
			findViewById(R.id.shareorder_shareprice).setVisibility(View.GONE);
			selectExchangeType.setVisibility(View.VISIBLE);
			diffPrice0.setText("被置换订单");
			diffPrice.setVisibility(View.VISIBLE);
			findViewById(R.id.shareorder_replace_shareprice)
					.setVisibility(View.GONE);
			findViewById(R.id.shareorder_replace_shareprice0).setVisibility(
					View.GONE);
			exchangeCard.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_diffprice).setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * With a "mail_addrinfo" extra, swaps the store, install-time, contact and install-price
	 * sections for the mail address and postage rows.
	 */
	private void mailingAddress() {
		if (getIntent().hasExtra("mail_addrinfo")) {
			isMailOrder = true;
			((TextView) findViewById(R.id.submitorder_addresstype)).setText("邮寄地址");
			findViewById(R.id.shareorder_hasstore).setVisibility(View.GONE);
			findViewById(R.id.shareorder_address).setVisibility(View.VISIBLE);
			findViewById(R.id.shareorder_installtime).setVisibility(View.GONE);
			findViewById(R.id.submitorder_peopleinfo).setVisibility(View.GONE);
			findViewById(R.id.bottom_installprice).setVisibility(View.GONE);
			findViewById(R.id.bottom_postageprice)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.installpricecell).setVisibility(View.GONE);
			bottom_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view field, then attaches listeners, so initListener can rely on all fields
	 * being set.
	 */
	public void initViews() {
		topTitle = (TextView) findViewById(R.id.title_muddle_text);
		shareorder_store = (RelativeLayout) findViewById(R.id.shareorder_store);
		loadingLayout = findViewById(R.id.loading_layout);
		submit_progress = findViewById(R.id.submit_progress);
		listTime = (LinearLayout) findViewById(R.id.shareorder_time);
		selectTime = (RelativeLayout) findViewById(R.id.shareorder_selecttime);
		selectInTime = (RelativeLayout) findViewById(R.id.shareorder_stinner);
		referrerTip = (TextView) findViewById(R.id.shareorder_tip);
		referrerCode = (EditText) findViewById(R.id.shareorder_referrercode);
		notes = (EditText) findViewById(R.id.shareorder_notes);
		personName = (EditText) findViewById(R.id.shareorder_personname);
		personPhone = (EditText) findViewById(R.id.shareorder_personphone);
		installTime = (TextView) findViewById(R.id.shareordertime);
		listviewDay = (ListView) findViewById(R.id.shareorder_day);
		submitOrder = (TextView) findViewById(R.id.shareorder_submitOrder);
		storeName = (TextView) findViewById(R.id.shareorder_storename);
		storeAddress = (TextView) findViewById(R.id.shareorder_storeadress);
		carType = (TextView) findViewById(R.id.shareorder_cartype);
		productIcon = (ImageView) findViewById(R.id.shareorder_icon);
		productName = (TextView) findViewById(R.id.shareorder_productname);
		productColor = (TextView) findViewById(R.id.shareorder_productcolor);
		productPrice = (TextView) findViewById(R.id.shareorder_price);
		productSharePrice = (TextView) findViewById(R.id.shareorder_shareprice);
		productNum = (TextView) findViewById(R.id.shareorder_num);
		installNum = (TextView) findViewById(R.id.installprice_num);
		installPrice = (TextView) findViewById(R.id.shareorder_installprice);
		shareorderReplace = (LinearLayout) findViewById(R.id.shareorder_replace);
		replaceOrderNum = (TextView) findViewById(R.id.shareorder_ordernum);
		replaceOrderBorn = (TextView) findViewById(R.id.shareorder_born);
		replaceAmount = (TextView) findViewById(R.id.shareorder_replace_num);
		replacePrice = (TextView) findViewById(R.id.shareorder_replace_price);
		replaceName = (TextView) findViewById(R.id.shareorder_replace_name);
		replaceColor = (TextView) findViewById(R.id.shareorder_replace_color);
		replaceLeasePrice = (TextView) findViewById(R.id.shareorder_replace_shareprice);
		replaceImg = (ImageView) findViewById(R.id.shareorder_replace_icon);
		replaceInstallPrice = (TextView) findViewById(R.id.install_price);
		walletSum = (TextView) findViewById(R.id.wallet_sum);
		moneySwitch = (SwitchButton) findViewById(R.id.money_switch);
		couponPrice = (TextView) findViewById(R.id.coupon_price);
		walletPrice = (TextView) findViewById(R.id.wallet_price);
		realPrice = (TextView) findViewById(R.id.real_price);
		bottomPrice = (TextView) findViewById(R.id.shareorder_payment);
		couponListView = (ListView) findViewById(R.id.list_coupon);
		couponView = findViewById(R.id.select_coupon);
		view_couponList = (LinearLayout) findViewById(R.id.view_coupon_list);
		view_canuse_coupon = (TextView) findViewById(R.id.coupon_canuse);
		view_notuse_coupon = (TextView) findViewById(R.id.coupon_notuse);
		line_canuse_coupon = findViewById(R.id.line_canuse);
		line_notuse_coupon = findViewById(R.id.line_notuse);
		view_coupon_amount = (TextView) findViewById(R.id.tv_coupon_amount);
		bottom_tip = (LinearLayout) findViewById(R.id.bottom_tip);
		bottom_time = (TextView) findViewById(R.id.bottom_time);
		bottom_address = (TextView) findViewById(R.id.bottom_address);
		scrollview = (ScrollViewSetListener) findViewById(R.id.scrollview_submitorder);
		selectExchangeType = (RelativeLayout) findViewById(R.id.shareorder_exchangetype);
		exchangeType = (TextView) findViewById(R.id.shareorder_type);
		exchangeCard = (LinearLayout) findViewById(R.id.shareorder_card);
		exchangeTypeDialog = (RelativeLayout) findViewById(R.id.shareorder_exchange);
		typeNew = (TextView) findViewById(R.id.type_new);
		typeEight = (TextView) findViewById(R.id.type_eight);
		diffPrice0 = (TextView) findViewById(R.id.shareorder_diffprice0);
		diffPrice = (TextView) findViewById(R.id.shareorder_diffprice);
		cardNumber = (TextView) findViewById(R.id.card_number);
		cardLimitPrice = (TextView) findViewById(R.id.card_limitprice);
		cardChangeNum = (TextView) findViewById(R.id.card_changenum);
		exchangeDiffPrice = (TextView) findViewById(R.id.exchange_price);
		bottomProductPrice = (TextView) findViewById(R.id.bottom_product_price);
		buyAgreement = (CheckBox) findViewById(R.id.check_buy_agreement);
		// 邮寄地址相关组件
		mailName = (TextView) findViewById(R.id.shareorder_mailname);
		mailPhone = (TextView) findViewById(R.id.shareorder_mailphone);
		mailAddress = (TextView) findViewById(R.id.shareorder_mailaddress);
		mailpostPrice = (TextView) findViewById(R.id.postage_price);
		initListener();
	}

	private void initListener() {
		findViewById(R.id.image_back).setOnClickListener(this);
		shareorder_store.setOnClickListener(this);
		findViewById(R.id.shareorder_address).setOnClickListener(this);
		findViewById(R.id.shareorder_installtime).setOnClickListener(this);
		findViewById(R.id.shareorder_close).setOnClickListener(this);
		submitOrder.setOnClickListener(this);
		// Every edit to the referral field sends a verification request; an empty field is handled
		// locally by clearing the tip.
		referrerCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				checkReferralCode(referrerCode.getText().toString(), false);
			}
		});
		// Tapping a day rebuilds the slot chips for that day and moves the highlight; realtime
		// changes only when a chip is then tapped.
		listviewDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				listTime.removeAllViews();
				// For example a time value of "a,b" yields two chips, each bound to this day's
				// position.
				times = timeMapList.optJSONObject(position).optString("time")
						.split(",");
				for (int i = 0; i < times.length; i++) {
					TimeTextView time = new TimeTextView(SubmitRentOrder.this);
					time.setText(times[i]);
					listTime.addView(time);
					time.setOnClick(position);
				}

				dayAdapter.setSelectedPosition(position);
				// Redraws the day rows so the new selectedPosition is highlighted.
				dayAdapter.notifyDataSetInvalidated();
			}
		});

		// 初始化动画
		mCloseAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f);
		mCloseAction.setDuration(500);
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f);
		mShowAction.setDuration(500);

		// The switch has three outcomes: a blocked wallet shows the reason and turns back off,
		// turning on opens payment verification, and turning off refreshes the preview.
		moneySwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton view,
							boolean isOpen) {
						if (walletTipStatus) {
							ToastCenterUtil.warningShowShort(
									SubmitRentOrder.this, walletUseDesc);
							// Turns the switch back off right away so a blocked wallet never
							// counts as selected.
							moneySwitch.setCheckedNoEvent(false);
						} else if (isOpen) {
							// Fingerprint verification is used when it is enabled, otherwise the
							// wallet password screen; both report back under ToCheckPayPwd.
							boolean fingerPay = GestureSPUtil
									.getFingerPayStatus(SubmitRentOrder.this);
							Intent intent;
							if (fingerPay) {// 调用指纹认证
								intent = new Intent(SubmitRentOrder.this,
										VerifyFingerPayActivity.class);
								// 需要传递的参数为需要支付的数额
							} else {
								intent = new Intent(SubmitRentOrder.this,
										WalletEnterPasswordActivity.class);
								intent.putExtra("type", "fromVerifyFingerPay");
							}
							// The smaller of the amount due and the balance, e.g. due 80.0 with
							// balance 120.0 asks to verify 80.0.
							double payNum = realprice < walletprice ? realprice
									: walletprice;
							intent.putExtra("tradeTotal", String.valueOf(payNum));
							startActivityForResult(intent, ToCheckPayPwd);
						} else {
							// The follow-up request leaves out walletprice because the switch is
							// now unchecked.
							getDetail();
						}
					}
				});
		// Runs once, removing itself on the first layout, to capture the store row's top and
		// height for the scroll fade below.
		shareorder_store.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				shareorder_store.removeOnLayoutChangeListener(this);
				final double h = shareorder_store.getMeasuredHeight();
				scrollview
						.setOnScrollListener(new ScrollViewSetListener.OnScrollListener() {
							@Override
							public void onScroll(int scrollY) {
								// The bottom tip fades in while the scroll passes through the
								// store row, e.g. top 300, height 200 and scrollY 400 give alpha
								// (400 - 300) / 200 = 0.5; above the row it is hidden and below it
								// fully shown.
								if (scrollY > top && scrollY < top + h) {
									bottom_tip.setAlpha((float) ((scrollY - top)
											/ h));
								} else if (scrollY <= top) {
									bottom_tip.setAlpha(0f);
								} else {
									bottom_tip.setAlpha(1f);
								}

							}
						});
			}
		});

		// 当新点击订单置换时
		selectExchangeType.setOnClickListener(this);
		typeNew.setOnClickListener(this);
		typeEight.setOnClickListener(this);
		
		//是否同意购买协议
		buyAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					submitOrder.setBackgroundColor(Color.GRAY);
				}else {
					submitOrder.setBackgroundColor(Color.parseColor("#ff8000"));
				}
			}
		});
	}

	/**
	 * 对于高性能和共享需要先获取换租方式、默认两种方式，一种不同意，返回不同意的提示
	 */
	private void getExchangeMode() {
		// Other order types need no exchange mode and go straight to the preview.
		if (!"exchange".equals(orderType)) {
			getDetail();
			return;
		}
		HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
		RequestParams params = new RequestParams();
		// 订单参数
		params.addParameter("pid", pid);
		params.addParameter("areaid", areaid);
		params.addParameter("amount", amount);
		params.addParameter("custid", AppAplication.getInstance()
				.getUserId_2());
		if (!TextUtils.isEmpty(proOrderNum))
			params.addParameter("ordernum", proOrderNum);
		if (!TextUtils.isEmpty(cardNum))
			params.addParameter("cardnum", cardNum);
		request.sendGETRequest(SubmitRentOrder.this,
				"http://api.rental.example/appNewDetail/AppNewDetail"
						+ "!chargeQuickCreatLeaseOrder", params,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						// A reply with fewer than two modes stops here, and no preview is
						// requested from this path.
						if (response == null
								|| response.optJSONArray("response").length() < 2)
							return;
						tenJson = response.optJSONArray("response")
								.optJSONObject(0);
						eightJson = response.optJSONArray("response")
								.optJSONObject(1);
						// If the first mode is flagged select "Y" it becomes the default (newLevel
						// "Y"), otherwise the second mode is (newLevel "N"); the preview is
						// requested only once newLevel is set.
						if ("Y".equals(tenJson.optString("select"))) {
							typeNew.setTextColor(Color.parseColor("#FF3C04"));
							typeNew.setBackgroundColor(Color
									.parseColor("#FFE8E8"));
							typeEight
									.setTextColor(Color.parseColor("#333333"));
							typeEight.setBackgroundColor(Color
									.parseColor("#F5F5F5"));
							exchangeType.setText("全新更换");
							newLevel = "Y";
						} else {
							typeEight.setTextColor(Color.parseColor("#FF3C04"));
							typeEight.setBackgroundColor(Color
									.parseColor("#FFE8E8"));
							typeNew.setTextColor(Color.parseColor("#333333"));
							typeNew.setBackgroundColor(Color
									.parseColor("#F5F5F5"));
							exchangeType.setText("共享更换");
							newLevel = "N";
						}
						getDetail();
					}

					@Override
					public void onFailure() {
					}
				});
	}

	/**
	 * Builds the preview request from current state, adding optional parameters only when they are
	 * set; the reply goes to onResponseSuccess and the loading overlay is hidden on both success
	 * and failure.
	 */
	public void getDetail() {
		HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
		RequestParams params = new RequestParams();
		// 订单参数
		params.addParameter("pid", pid);
		params.addParameter("areaid", areaid);
		params.addParameter("amount", amount);
		params.addParameter("custid", AppAplication.getInstance()
				.getUserId_2());
		params.addParameter("firstvisit", firstvisit);
		// The store id is sent only once a store JSON has been parsed; mail orders send addid
		// instead.
		if (oneInstallStore != null)
			params.addParameter("installstoreid",
					oneInstallStore.optString("storeId"));
		if (oneMailAddressInfo != null)
			params.addParameter("addid", addid);
		params.addParameter("type", orderType);
		if (!TextUtils.isEmpty(proOrderNum))
			params.addParameter("ordernum", proOrderNum);
		if (!TextUtils.isEmpty(couponid))
			params.addParameter("couponid", couponid);
		// Sends the whole balance while the switch is on; the deduction shown comes back as
		// realWalletPrice.
		if (moneySwitch.isChecked())
			params.addParameter("walletprice", String.valueOf(walletprice));
		if (!TextUtils.isEmpty(carId))
			params.addParameter("carid", carId);
		if (!TextUtils.isEmpty(cardNum))
			params.addParameter("cardnum", cardNum);
		if (!TextUtils.isEmpty(newLevel))
			params.addParameter("newlevel", newLevel);
		request.sendGETRequest(SubmitRentOrder.this,
				"http://api.rental.example/appNewDetail/AppNewDetail"
						+ "!quickCreatOneLeaseOrderV2", params,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject response) {
						onResponseSuccess(response);
						loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onFailure() {
						loadingLayout.setVisibility(View.GONE);
						ToastCenterUtil.errorShowShort(SubmitRentOrder.this,
								"获取订单信息失败");
					}
				});
	}

	/**
	 * Routes the Intent to mail or store parsing according to isMailOrder; it serves both the
	 * first load and results from the store and address pickers.
	 */
	public void setAddressAreaInfo(Intent intent, boolean isInitialLoad) {
		if (isMailOrder)
			setMailAddressInfo(intent);
		else
			setStoreInfo(intent, isInitialLoad);
	}

	/** 设置安装门店信息和可预约的安装时间 */
	public void setStoreInfo(Intent intent, boolean isInitialLoad) {
		// Parses the store JSON, the day list and the install price from the Intent; malformed
		// JSON skips the rest of the block, but areaid is still read after the catch.
		try {
			oneInstallStore = new JSONObject(
					intent.getStringExtra("oneInstallStore"));
			if (oneInstallStore == null) {
				findViewById(R.id.shareorder_nullstore).setVisibility(
						View.VISIBLE);
				bottom_tip.setVisibility(View.GONE);
			} else {
				bottom_tip.setVisibility(View.VISIBLE);
				findViewById(R.id.shareorder_nullstore).setVisibility(
						View.GONE);
				storeName.setText(oneInstallStore.optString("storeName"));
				storeAddress.setText(oneInstallStore.optString("storeAddr"));
				bottom_address.setText(oneInstallStore.optString("storeAddr"));
				// When a default store id was known at start and the app's default has changed
				// since, a notice is shown and the snapshot is updated.
				if (!TextUtils.isEmpty(defaultStoreId))
					if (!defaultStoreId.equals(AppAplication
							.getDefaultStoreId())) {
						ToastCenterUtil.sucessShowShort(SubmitRentOrder.this,
								"默认门店已更换");
						defaultStoreId = AppAplication.getDefaultStoreId();
					}
			}
			// The day list is replaced on every call, so the adapter and chips read the new
			// store's days.
			timeMapList = new JSONArray(intent.getStringExtra("timeMapList"));
			installPrice.setText("¥"
					+ intent.getStringExtra("proOneInstallPrice") + "/次");
			// On first load, pid and amount come from the Intent and the first day's first slot is
			// preselected as the default install time.
			if (isInitialLoad) {
				pid = intent.getStringExtra("pid");
				amount = intent.getStringExtra("amount");
				if (timeMapList != null && timeMapList.length() > 0) {
					dayAdapter = new DayAdapter();
					listviewDay.setAdapter(dayAdapter);
					times = timeMapList.optJSONObject(0).optString("time")
							.split(",");
					for (int i = 0; i < times.length; i++) {
						TimeTextView time = new TimeTextView(
								SubmitRentOrder.this);
						time.setText(times[i]);
						listTime.addView(time);
						time.setOnClick(0);
					}
					// Shown as the day label plus the first slot, and realtime takes that day's
					// realTime.
					installTime.setText(timeMapList.optJSONObject(0).optString(
							"desc")
							+ " " + times[0].toString());
					realtime = timeMapList.optJSONObject(0).optString(
							"realTime");
					bottom_time.setText(timeMapList.optJSONObject(0).optString(
							"desc"));
				}
			} else {
				// After a store change the previous slot choice is cleared and no chips are built;
				// the day list is reset to the first row, and a day must be tapped to show slots.
				listTime.removeAllViews();
				realtime = null;
				installTime.setText("");
				bottom_time.setText("");
				if (dayAdapter == null) {
					dayAdapter = new DayAdapter();
					listviewDay.setAdapter(dayAdapter);
				}
				dayAdapter.setSelectedPosition(0);
				dayAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		areaid = intent.getStringExtra("areaid");
	}

	/** 设置邮寄地址信息 */
	public void setMailAddressInfo(Intent intent) {
		// Takes the name, phone, address text, addid and areaid from the mail JSON; pid and amount
		// are then re-read from whichever Intent was passed.
		try {
			// 获取邮寄地址的信息
			oneMailAddressInfo = new JSONObject(
					intent.getStringExtra("mail_addrinfo"));
			mailName.setText(oneMailAddressInfo.optString("name"));
			mailPhone.setText(oneMailAddressInfo.optString("phone"));
			// The address line is addrDesc and town joined directly, then a space and the detail.
			mailAddress.setText(oneMailAddressInfo.optString("addrDesc")
					+ oneMailAddressInfo.optString("town") + " "
					+ oneMailAddressInfo.optString("addressdetail"));
			addid = oneMailAddressInfo.optString("addid");
			areaid = oneMailAddressInfo.optString("areaid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pid = intent.getStringExtra("pid");
		amount = intent.getStringExtra("amount");
	}

	public void onResponseSuccess(JSONObject response) {
		// Only status 0 redraws the screen; any other status just shows the server description.
		if (response.optInt("status") == 0) {
			// Marks later preview requests as repeat visits.
			firstvisit = "N";
			JSONObject res = response.optJSONObject("response");
			// submitStatus "0" shows the server's error text, but the rest of the reply is still
			// drawn.
			if ("0".equals(res.optString("submitStatus"))) {
				ToastCenterUtil.errorShowShort(SubmitRentOrder.this,
						res.optString("OrderErrprMes"));
			}
			// 卡券可用数更新
			if (TextUtils.isEmpty(couponid)) {
				if ("0".equals(res.optString("canUseCouponNum"))) {
					view_coupon_amount.setText("无可用");
					view_coupon_amount.setTextColor(Color.parseColor("#999999"));
				} else {
					view_coupon_amount.setText(res
							.optString("canUseCouponNum") + "张可用");
					view_coupon_amount.setTextColor(Color.RED);
				}
			} else {
				view_coupon_amount.setText("已选一张");
				view_coupon_amount.setTextColor(Color.RED);
			}

			if (carId != null) {
				carType.setText("已选车型: " + res.optString("carName"));
			} else {
				carType.setVisibility(View.GONE);
			}
			// 订单、商品参数
			oneProductStr = res.optJSONObject("oneProductStr");
			ImageLoader.getInstance().displayImage(
					oneProductStr.optString("proImg"), productIcon);
			productName.setText(oneProductStr.optString("proTitle"));
			productColor.setText(oneProductStr.optString("proDesc"));
			productPrice.setText("¥" + oneProductStr.optString("proPrice"));
			productSharePrice.setText("¥"
					+ oneProductStr.optString("proDailyLeasePrice"));
			productNum.setText("x" + oneProductStr.optString("proNum"));
			installNum.setText("x" + oneProductStr.optString("proNum"));
			// Overwrites the per-visit install price text written by setStoreInfo with the price
			// from this reply.
			installPrice.setText("¥"
					+ oneProductStr.optString("proOneInstallPrice"));
			// 默认收件人信息参数
			if (isFirstGetDetail) {
				isFirstGetDetail = false;
				custInstallRecipient = res
						.optJSONObject("custInstallRecipient");
				personName.setText(custInstallRecipient.optString("personName"));
				personPhone.setText(custInstallRecipient
						.optString("personPhone"));
				addrid = custInstallRecipient.optString("addrId");
			}
			// 被置换订单
			if (orderType.equals("replace") || orderType.equals("exchange")) {
				replaceMsg = res.optJSONObject("replaceMsg");
				replaceOrderNum.setText("订单号:"
						+ replaceMsg.optString("orderNum"));
				replaceOrderBorn.setText("下单时间:"
						+ replaceMsg.optString("orderBorn"));
				if (replaceMsg.optJSONArray("allPro") != null
						&& replaceMsg.optJSONArray("allPro").length() > 0) {
					JSONObject replaceProduct = replaceMsg
							.optJSONArray("allPro").optJSONObject(0);
					replaceAmount.setText("x"
							+ replaceProduct.optString("amount"));
					replacePrice.setText("¥"
							+ replaceProduct.optString("price"));
					replaceName
							.setText(replaceProduct.optString("proTitle"));
					replaceColor.setText(replaceProduct
							.optString("description"));
					replaceLeasePrice.setText("¥"
							+ replaceProduct.optString("leasePrice"));
					// 加载图片
					ImageLoader.getInstance().displayImage(
							replaceProduct.optString("imageUrl"), replaceImg);
				}
				// 换租卡信息
				if (orderType.equals("exchange")) {
					cardParams = res.optJSONObject("cardParams");
					cardNumber.setText(cardParams.optString("cardNumber"));
					cardLimitPrice.setText(cardParams.optString("limitPrice"));
					cardChangeNum.setText(cardParams
							.optString("oneCardChangeNewNum"));
					// The first four characters, the "price difference" label, are coloured black;
					// the amount after them keeps the view's own colour.
					String str = "需补差价 ¥" + res.optString("diffPrice");
					Spannable span = new SpannableString(str);
					span.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 4,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					diffPrice.setText(span);
					exchangeDiffPrice.setText("¥" + res.optString("diffPrice"));
				}
			}
			// 底部商品和优惠信息
			paramsPrice = res.optJSONObject("paramsPrice");
			bottomProductPrice
					.setText("¥" + paramsPrice.optString("allProPrice"));
			replaceInstallPrice
					.setText("¥" + paramsPrice.optString("installPrice"));
			if (paramsPrice.has("realWalletPrice"))
				walletPrice.setText("-¥"
						+ paramsPrice.optString("realWalletPrice"));
			else
				walletPrice.setText("-¥0.00");
			couponPrice.setText("-¥" + paramsPrice.optString("couponPrice"));
			realprice = Double.parseDouble(paramsPrice.optString("realPrice"));
			realPrice.setText("¥" + realprice);
			// Enlarges the whole-number part of the amount, e.g. "实付款: ¥123.5" scales "123", the
			// text between the last "¥" and the ".".
			String strPrice = "实付款: ¥" + realprice;
			Spannable span = new SpannableString(strPrice);
			if (strPrice.contains("."))
				span.setSpan(
						new RelativeSizeSpan(1.25f),
						strPrice.lastIndexOf("¥") + 1,
						strPrice.lastIndexOf("."),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			bottomPrice.setText(span);
			// 钱包余额
			JSONObject walletParams = res.optJSONObject("walletParams");
			walletprice = Double.parseDouble(walletParams
					.optString("walletSum"));
			walletSum.setText("¥ " + walletprice);
			moneySwitch.setClickable(true);
			walletTipStatus = false;
			// When changing the wallet is not allowed, a positive balance keeps the switch
			// clickable but shows the reason on tap, while a zero or negative balance makes it
			// unclickable; otherwise walletUserStatus "Y" sets it on and anything else off.
			if ("N".equals(walletParams.optString("walletChangeStatus"))) {
				if (walletprice > 0) {
					walletTipStatus = true;
					// 提示为什么没选
					walletUseDesc = walletParams.optString("walletUseDesc");
				} else {
					moneySwitch.setClickable(false);// 不可选中
				}
			} else {
				if ("Y".equals(walletParams.optString("walletUserStatus"))) {
					moneySwitch.setCheckedNoEvent(true);
				} else {
					moneySwitch.setCheckedNoEvent(false);
				}
			}

			// Postage is always written, though its row is visible only in mail mode.
			mailpostPrice.setText("¥ " + paramsPrice.optString("freightPrice"));
		} else {
			ToastCenterUtil.errorShowShort(SubmitRentOrder.this,
					response.optString("description"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.shareorder_store:
			// Closes the install-time panel before leaving for the store picker; amount is sent
			// from the previewed proNum, not the amount field.
			setmCloseAction(selectInTime, selectTime);
			startActivityForResult(
					new Intent(SubmitRentOrder.this, SelectInstallStore.class)
					.putExtra("pid", pid).putExtra("amount",
							oneProductStr.optString("proNum")),
							ToSelectInstallStore);
			break;
		case R.id.shareorder_close:
			setmCloseAction(selectInTime, selectTime);
			break;
		case R.id.shareorder_address:
			setmCloseAction(selectInTime, selectTime);
			// The address list returns under the same request code as the store picker.
			startActivityForResult(
					new Intent(SubmitRentOrder.this, AddressListActivity.class)
							.putExtra("pid", pid)
							.putExtra("amount", oneProductStr.optString("proNum"))
							.putExtra("forResult", "forResult"),
					ToSelectInstallStore);
			break;
		case R.id.shareorder_installtime:
			setmOpenAction(selectInTime, selectTime);
			break;
		case R.id.shareorder_submitOrder:
			// ClickUtils.isFastClick filters repeated taps so a burst of clicks produces a single
			// submit attempt.
			if (!ClickUtils.isFastClick())
				submitOrder();
			break;
		case R.id.shareorder_exchangetype:
			setmOpenAction(findViewById(R.id.shareorder_subexchange),
					exchangeTypeDialog);
			break;
		case R.id.type_new:
			// 验证一下全新置换是否可用，select为N时不可用
			if ("N".equals(tenJson.optString("select"))) {
				ToastCenterUtil.warningShowShort(SubmitRentOrder.this,
						tenJson.optString("exchangeModeDesc"));
				break;
			}
			typeNew.setTextColor(Color.parseColor("#FF3C04"));
			typeNew.setBackgroundColor(Color.parseColor("#FFE8E8"));
			typeEight.setTextColor(Color.parseColor("#333333"));
			typeEight.setBackgroundColor(Color.parseColor("#F5F5F5"));
			exchangeType.setText("全新更换");
			// The preview is requested again only when the mode actually changes, so tapping the
			// current mode just closes the panel.
			if (!"Y".equals(newLevel)) {
				newLevel = "Y";
				getDetail();
			}
			setmCloseAction(findViewById(R.id.shareorder_subexchange),
					exchangeTypeDialog);
			break;
		case R.id.type_eight:
			if ("N".equals(eightJson.optString("select"))) {
				ToastCenterUtil.warningShowShort(SubmitRentOrder.this,
						eightJson.optString("exchangeModeDesc"));
				break;
			}
			typeEight.setTextColor(Color.parseColor("#FF3C04"));
			typeEight.setBackgroundColor(Color.parseColor("#FFE8E8"));
			typeNew.setTextColor(Color.parseColor("#333333"));
			typeNew.setBackgroundColor(Color.parseColor("#F5F5F5"));
			exchangeType.setText("共享更换");
			setmCloseAction(findViewById(R.id.shareorder_subexchange),
					exchangeTypeDialog);
			if (!"N".equals(newLevel)) {
				newLevel = "N";
				getDetail();
			}
			break;
		}
	}

	/**
	 * Lists the desc of each day in timeMapList and highlights selectedPosition; the row's
	 * TextView is cached as the view tag so recycled rows skip findViewById.
	 */
	private class DayAdapter extends BaseAdapter {
		private int selectedPosition = 0; // 选中的位置

		public DayAdapter() {
		}

		@Override
		public int getCount() {
			return timeMapList.length();
		}

		@Override
		public Object getItem(int position) {
			return timeMapList.optJSONObject(position).optString("desc");
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = getLayoutInflater()
						.inflate(R.layout.shareorder_daylist, null);
				textView = (TextView) convertView
						.findViewById(R.id.shareorder_text);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			textView.setText(timeMapList.optJSONObject(position)
					.optString("desc"));
			// The selected row gets a white background and red text; every other row is reset,
			// because recycled views keep the previous row's colours.
			if (selectedPosition == position) {
				textView.setBackgroundColor(Color.WHITE);
				textView.setTextColor(Color.parseColor("#f53331"));
			} else {
				textView.setBackgroundColor(0);
				textView.setTextColor(Color.BLACK);
			}
			return convertView;
		}
	}

	// 时间view
	private class TimeTextView extends AppCompatTextView {
		public TimeTextView(Context context) {
			super(context);
			setTextSize(16);
			setBackgroundColor(Color.parseColor("#fdeaea"));
			setTextColor(Color.parseColor("#f53331"));
			setPadding(20, 20, 0, 20);
		}

		/**
		 * Tapping the chip sets the install-time text to the day label plus this chip's text,
		 * takes that day's realTime, updates the bottom tip and closes the panel.
		 */
		public void setOnClick(final int position) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					installTime.setText(timeMapList.optJSONObject(position)
							.optString("desc")
							+ " "
							+ TimeTextView.this.getText().toString());
					realtime = timeMapList.optJSONObject(position).optString(
							"realTime");
					// 滑动底部状态
					bottom_time.setText(timeMapList.optJSONObject(position)
							.optString("desc"));
					setmCloseAction(selectInTime, selectTime);
				}
			});
		}
	}

	/**
	 * Verifies a referral code with the server. isAutoAdd true is used for stored codes and writes
	 * the code into the field; false is used for typed input and only updates the tip.
	 */
	public void checkReferralCode(final String str, final boolean isAutoAdd) {
		// Clearing the field by hand resets the tip and allows submitting again without any
		// request.
		if (!isAutoAdd && TextUtils.isEmpty(str)) {
			referrerTip.setText("");
			isreferTip = true;
			return;
		}

		RequestParams params = new RequestParams();
		HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
		params.addParameter("oauthId", AppAplication.getInstance()
				.getUserId_2());
		params.addParameter("referralcode", str);
		request.sendGETRequest(SubmitRentOrder.this,
				"http://api.rental.example/appNewOrder/AppNewOrder!verifyReferralCode", params,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						if (isAutoAdd) {
							// In auto mode a non-zero status changes nothing.
							if (jsonObject.optInt("status") == 0) {
								if ("1".equals(jsonObject.optString("response"))) {
									// Writing into the field also fires the text watcher, which
									// sends a second, manual-mode check for the same code.
									referrerCode.setText(str);
									referrerTip.setText("");
									isreferTip = true;
								} else {
									// An invalid stored code is still put in the field and
									// flagged, and the stored code is cleared so later resumes
									// stop offering it.
									referrerCode.setText(str);
									referrerTip.setText("无效的邀请码");
									isreferTip = false;
									SystemUtil.setRefeCode(SubmitRentOrder.this,
											"");
								}
							}
						} else {
						// The field is re-read when the reply arrives, so if the user emptied it
						// meanwhile the tip is cleared instead of showing a stale result.
						if (TextUtils.isEmpty(referrerCode.getText()
								.toString())) {
							referrerTip.setText("");
							isreferTip = true;
						} else if (jsonObject.optInt("status") == 0) {
							if ("1".equals(jsonObject.optString("response"))) {
								referrerTip.setText("");
								isreferTip = true;
							} else {
								referrerTip.setText("无效的邀请码");
								isreferTip = false;
							}
						} else {
							referrerTip.setText(jsonObject
									.optString("description"));
							isreferTip = false;
						}
					}
					}

					@Override
					public void onFailure() {
						// A failed request counts as an invalid code and blocks submission.
						referrerTip.setText("无效的邀请码");
						isreferTip = false;
					}
				});
	}

	/** 完成提交订单内容 */
	public void submitOrder() {
		// 如果不同意支付协议，直接弹出提示
		if (!buyAgreement.isChecked()) {
			ToastCenterUtil.warningShowShort(SubmitRentOrder.this, "请同意购买协议");
			return;
		}
		// Store orders must have a contact name, a phone that passes CheckUtil.isPhone and a
		// chosen install slot; a missing slot also opens the slot panel. Mail orders skip these
		// checks.
		if (!isMailOrder) {
			if (TextUtils.isEmpty(personName.getText().toString())) {
				ToastCenterUtil.warningShowShort(SubmitRentOrder.this,
						"请填写到货联系人");
				return;
			} else if (TextUtils.isEmpty(personPhone.getText().toString())) {
				ToastCenterUtil
						.warningShowShort(SubmitRentOrder.this, "请填写联系方式");
				return;
			} else if (!CheckUtil.isPhone(personPhone.getText().toString())) {
				ToastCenterUtil.warningShowShort(SubmitRentOrder.this,
						"请输入11位有效手机号");
				return;
			} else if (TextUtils.isEmpty(realtime)) {
				ToastCenterUtil.warningShowShort(SubmitRentOrder.this,
						"请预约安装时间");
				setmOpenAction(selectInTime, selectTime);
				return;
			}
		}

		if (!isreferTip) {
			ToastCenterUtil.warningShowShort(SubmitRentOrder.this,
					"请输入有效的邀请码");
		} else {
			// The progress overlay is hidden again in both callbacks.
			submit_progress.setVisibility(View.VISIBLE);
			RequestParams params = new RequestParams();
			params.addParameter("custid", AppAplication.getInstance()
					.getUserId_2());
			// 地址和信息
			if (!TextUtils.isEmpty(areaid))
				params.addParameter("areaid", areaid);
			// Store orders send contact, store, slot and recipient address id; mail orders send
			// only the mail address id.
			if (!isMailOrder) {
				params.addParameter("name", personName.getText().toString());
				params.addParameter("phone", personPhone.getText().toString());
				params.addParameter("installstoreid",
						oneInstallStore.optString("storeId"));
				params.addParameter("timestr", realtime);
				params.addParameter("addrid", addrid);
			} else {
				params.addParameter("addid", addid);
			}
			// 商品信息
			params.addParameter("amount", amount);
			params.addParameter("pid", pid);
			// 订单参数
			if (!TextUtils.isEmpty(referrerCode.getText().toString()))
				params.addParameter("referralcode", referrerCode.getText().toString());
			if (!TextUtils.isEmpty(notes.getText().toString()))
				params.addParameter("note", notes.getText().toString());
			params.addParameter("type", orderType);
			if (!TextUtils.isEmpty(proOrderNum))
				params.addParameter("ordernum", proOrderNum);
			// As in getDetail, the whole balance is sent while the switch is on.
			if (moneySwitch.isChecked())
				params.addParameter("walletprice", String.valueOf(walletprice));
			if (!TextUtils.isEmpty(couponid))
				params.addParameter("couponid", couponid);
			if (!TextUtils.isEmpty(carId))
				params.addParameter("carid", carId);
			if (cardParams != null)
				params.addParameter("cardnum",
						cardParams.optString("cardNumber"));
			if (!TextUtils.isEmpty(newLevel))
				params.addParameter("newlevel", newLevel);

			HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
			request.sendGETRequest(SubmitRentOrder.this,
					"http://api.rental.example/appNewDetail/AppNewDetail" + "!confirmOneLeaseOrderV2",
					params, new ICallBack() {

						@Override
						public void onSuccess(JSONObject response) {
							submit_progress.setVisibility(View.GONE);
							if (response.optInt("status") == 0) {
								// 如果使用的是保存的邀请码，清空sp中的值
								if (!TextUtils.isEmpty(referrerCode.getText().toString())) 
									if (!TextUtils.isEmpty(referrerString))
										if (referrerCode.getText().toString().equals(referrerString))
										SystemUtil.setRefeCode(SubmitRentOrder.this, "");
								Intent intent;
								// An orderStatus of "zeroOrder" goes straight to the success
								// screen; any other order goes to payment with the reply's
								// realPrice as installFee. Both receive the final order number and
								// type.
								if ("zeroOrder".equals(response
										.optJSONObject("response").optString(
												"orderStatus"))) {
									intent = new Intent(activity,
											SubmitRentOrderSuccess.class);
								} else {
									intent = new Intent(activity,
											PayInstallFeeActivity.class);
									intent.putExtra(
											"installFee",
											response.optJSONObject("response")
													.optString("realPrice"));
								}
								intent.putExtra("orderNum", response
										.optJSONObject("response").optString(
												"finalOrderNum"));
								intent.putExtra("type", orderType);
								startActivity(intent);
								// The confirm screen is closed so going back does not return to an
								// order that has already been placed.
								SubmitRentOrder.this.finish();
							} else {
								StringUtil.showLongToast(SubmitRentOrder.this,
										response.optString("description"));
							}
						}

						@Override
						public void onFailure() {
							submit_progress.setVisibility(View.GONE);
							ToastCenterUtil.errorShowShort(
									SubmitRentOrder.this, "提交订单失败");
						}
					});
		}
	}

	/** 打开卡券选择列表获取可用卡券列表 */
	private void setCoupon() {
		// Fetches coupons once and splits them by useStatus into usable and unusable lists; the
		// adapter is attached at once to the still-empty usable list, and switchCouponList puts in
		// a fresh adapter when the reply arrives.
		if (!getCoupon) {
			HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
			RequestParams params = new RequestParams();
			params.addParameter("categoryId",
					String.valueOf(oneProductStr.optInt("categoryId", 1)));
			params.addParameter("custId", AppAplication.getInstance()
					.getUserId_2());
			params.addParameter("number", oneProductStr.optString("proNum"));
			params.addParameter("goodId", oneProductStr.optString("proId"));
			params.addParameter("type", orderType);
			request.sendGETRequest(SubmitRentOrder.this,
					"http://api.rental.example/coupon-couponByOrder", params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (jsonObject.optInt("status") == 0) {
						JSONArray couponListJson = jsonObject.optJSONObject(
								"response").optJSONArray("listCouM");
						for (int i = 0; i < couponListJson.length(); i++) {
							JSONObject couponJson = couponListJson
									.optJSONObject(i);
							try {
								// Every coupon starts unselected; selection is held in this
								// isSelect key inside the coupon JSON.
								couponJson.put("isSelect", false);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if ("Y".equals(couponJson.optString("useStatus"))) {
								couponList.add(couponJson);
							} else {
								notCouponList.add(couponJson);
							}
						}
						getCoupon = true;
						// 对于第一次的选择
						switchCouponList(findViewById(R.id.coupon_canuse));
					}
				}

				@Override
				public void onFailure() {
				}
			});
			couponAdapter = new CouponAdapter_SubmitOrder(SubmitRentOrder.this,
					couponList);
			couponListView.setAdapter(couponAdapter);
		}
	}

	/**
	 * 选择优惠卡二级菜单
	 */
	public void selectCoupon(View v) {
		// On the first call the fetch has only started, so the marking below is skipped; on later
		// calls the flags are reset to the applied couponid, dropping taps that were never
		// confirmed.
		setCoupon();// 这个对于第一次的弹出
		// 如果之前选中的卡已经不可用，没处理
		if (getCoupon) {
			for (int i = 0; i < couponList.size(); i++) {
				try {
					if (TextUtils.equals(couponid, couponList.get(i).optString("id")))
						couponList.get(i).putOpt("isSelect", true);
					else
						couponList.get(i).putOpt("isSelect", false);
					couponAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		setmOpenAction(view_couponList, couponView);
	}

	/**
	 * 点击卡券列表中的卡券响应，选中一张或取消选中
	 */
	public void onclickCouponButton(int fatherPosition,
			boolean considerMultiOption) {
		try {
			if (considerMultiOption) {
				for (int j = 0; j < couponList.size(); j++) {
					if (j != fatherPosition)
						couponList.get(j).putOpt("isSelect", false);
					else
						couponList.get(j).putOpt("isSelect", true);
					couponAdapter.notifyDataSetChanged();
				}
			} else {
				couponList.get(fatherPosition).putOpt("isSelect", false);
				couponAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择完卡券后的确认
	 */
	public void confirmCoupon(View v) {
		// The first selected coupon becomes couponid, or "" when none is selected, and the preview
		// is refreshed only when this differs from the previous value, e.g. going from a coupon to
		// none.
		String temp = couponid;
		couponid = "";
		for (int i = 0; i < couponList.size(); i++) {
			if (couponList.get(i).optBoolean("isSelect", false)) {
				couponid = couponList.get(i).optString("id");
				break;
			}
		}
		closeCouponList(null);
		if (!TextUtils.equals(temp, couponid))
			getDetail();// 选择完卡券以后需要重新获取卡券相关信息
	}

	/**
	 * 关闭卡券列表
	 */
	public void closeCouponList(View v) {
		setmCloseAction(view_couponList, couponView);
	}

	/** 关闭动画 */
	private void setmCloseAction(View v, final View parent) {
		if (parent != null && parent.getVisibility() == View.VISIBLE) {
			mCloseAction.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					parent.setVisibility(View.GONE);
				}
			});
			v.startAnimation(mCloseAction);
		}
	}

	/** 打开动画 */
	private void setmOpenAction(View v, final View parent) {
		// Opens only from GONE, so a parent that is INVISIBLE or already visible is left as it is.
		if (parent != null && View.GONE == parent.getVisibility()) {
			parent.setVisibility(View.VISIBLE);
			v.startAnimation(mShowAction);
		}
	}

	/** 切换卡券列表逻辑view */
	public void switchCouponList(View v) {
		if (v.getId() == R.id.coupon_canuse) {
			couponAdapter = new CouponAdapter_SubmitOrder(SubmitRentOrder.this,
					couponList);
			couponListView.setAdapter(couponAdapter);
			view_canuse_coupon.setTextColor(Color.RED);
			line_canuse_coupon.setBackgroundColor(Color.RED);
			view_notuse_coupon.setTextColor(Color.parseColor("#999999"));
			line_notuse_coupon.setBackgroundColor(Color.parseColor("#00000000"));
			if (couponList.size() == 0) {
				findViewById(R.id.coupon_empty).setVisibility(View.VISIBLE);
				couponListView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.coupon_empty).setVisibility(View.GONE);
				couponListView.setVisibility(View.VISIBLE);
			}
		} else {
			couponAdapter = new CouponAdapter_SubmitOrder(SubmitRentOrder.this,
					notCouponList);
			couponListView.setAdapter(couponAdapter);
			view_notuse_coupon.setTextColor(Color.RED);
			line_notuse_coupon.setBackgroundColor(Color.RED);
			view_canuse_coupon.setTextColor(Color.parseColor("#999999"));
			line_canuse_coupon.setBackgroundColor(Color.parseColor("#00000000"));
			if (notCouponList.size() == 0) {
				findViewById(R.id.coupon_empty).setVisibility(View.VISIBLE);
				couponListView.setVisibility(View.GONE);
			} else {
				findViewById(R.id.coupon_empty).setVisibility(View.GONE);
				couponListView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A store or address result is applied only with RESULT_OK, then the preview is refreshed;
		// a cancelled picker changes nothing.
		if (requestCode == ToSelectInstallStore && resultCode == RESULT_OK) {
			setAddressAreaInfo(data, false);
			getDetail();
		} else if (requestCode == ToCheckPayPwd) {
			if (data != null && data.hasExtra("isOpen")) {
				if (data.getBooleanExtra("isOpen", false)) {
					moneySwitch.setCheckedNoEvent(true);
					getDetail();
				} else {
					moneySwitch.setCheckedNoEvent(false);
				}
			} else {
				moneySwitch.setCheckedNoEvent(false);
			}
		}
	}

	// 扫码获取邀请码
	public void toCapturePage(View v){
		// After the scan screen closes, onResume runs again and re-checks whatever referral code
		// SystemUtil then holds.
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("getRefeCode", "getRefeCode");
		startActivity(intent);
	}
	// 购买协议
	public void toBuyAgreement(View v) {
		startActivity(new Intent(SubmitRentOrder.this, BuyAgreementActivity.class));
	}

	/**
	 * 优惠计划
	 */
	public void clickPlan(View v) {
		ToastCenterUtil.warningShowShort(SubmitRentOrder.this, "暂无优惠计划");
	}

	public void nullclick(View v) {

	}

	/**
	 * Closes the exchange-mode panel with the same animation used after picking a mode.
	 */
	public void nulldismissclick(View v) {
		setmCloseAction(findViewById(R.id.shareorder_subexchange),
				exchangeTypeDialog);
	}
}
