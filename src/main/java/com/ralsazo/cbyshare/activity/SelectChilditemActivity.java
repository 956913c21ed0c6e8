/*
 * Lets the user pick one variant of a product through up to three attribute groups, then hands the
 * choice back to the calling screen. onCreate reads the starting variant id, quantity, service
 * count and area from the intent, then getall fetches every variant and parses it into
 * ProductParams records and three value lists, which setviews turns into radio buttons in three
 * FlowRadioGroups. Each group's listener stores the clicked value, clears the other groups and
 * calls check, which works out the committed selection and hands setviewColors the values still
 * reachable in each group. setviewColors restyles and rechecks the buttons, loads the matching
 * variant once every counted group has a check, and re-arms the listeners. The title button
 * validates and returns the choice as result code 1, and addToShoppingCar posts the same values to
 * a cart endpoint instead.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.MySubService;
import com.ralsazo.cbyshare.model.ProductParams;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.cbyshare.view.FlowRadioGroup;
import com.ralsazo.cbyshare.volley.JSONObjectRequest;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChilditemActivity extends BaseActivity {
	/**
	 * Quantity the user wants to buy. The text watcher and the plus and minus handlers keep it in
	 * step with textView_num, and it is 0 while the field is empty, which the Done handler
	 * rejects.
	 */
	private int productNum;
	/**
	 * Maximum amount allowed for the current variant, taken from getMaxAmount. It stays 0 until a
	 * variant is matched, so until then every positive quantity fails the Done check.
	 */
	private int kucun;
	/**
	 * Buttons for the first attribute group, in sorted order. The array stays null when no variant
	 * carries that attribute, and the Done handler and setviewColors test for that.
	 */
	private RadioButton []buttons_size;
	Button title_right_button;
	private RadioButton []buttons_param;
	EditText serviceNumtv;
	private RadioButton []buttons_color;
	EditText textView_num ;
	private String childItemId;
	private RequestQueue queue;
	private LinearLayout servivetype;
	/**
	 * Number of install services ordered. The service field's watcher sets it to -1 while that
	 * field is empty, so the Done handler can reject it as a negative count.
	 */
	private int serviceNum;
	private int areaCode;
	TextView childItemIdView;
	LayoutInflater layoutInflater;
	/**
	 * Number of attribute names on the last variant parsed, 1 to 3, or 0 for any other count.
	 * check and setviewColors branch on it to decide how many groups must be checked before a
	 * variant matches.
	 */
	int paramsNums;
	TextView price;
	FlowRadioGroup flowRadioGroupcolor;
	FlowRadioGroup flowRadioGroupsize;
	FlowRadioGroup flowRadioGroupparam;
	TextView product_num;
	Bitmap bitmap;
	ImageView childitemimageView;
	String cachePath;
	BitmapUtils bitmapUtils;   
	/**
	 * Sorts the value lists before buttons are built, using String.compareTo. That compares UTF-16
	 * code units, so "10" sorts before "9" and "L" before "M".
	 */
	class MyComparator implements Comparator<String>{
		  @Override
		  public int compare(String object1, String object2) {
		 return (object1.compareTo(object2));
		  }
		}
	MyComparator mycompare=new MyComparator();
	private List<String> sizeList = new ArrayList<String>();
	private List<String> colorList = new ArrayList<String>();
	private List<String> paramList = new ArrayList<String>();
	/**
	 * One-element array passed to ViewPagerActivity. It holds the last image URL that contained
	 * "http"; a fallback image leaves the previous entry in place.
	 */
	String[] itemUrls = new String[1];
	/**
	 * Committed value for each group: index 0 is the size group, 1 the color group, 2 the param
	 * group. An empty string means nothing is committed there. setviews seeds it from the starting
	 * variant and check rewrites it.
	 */
	String[] selected = {"","",""};
	/**
	 * Value just clicked in each group, recorded by the listeners before check decides whether it
	 * fits the other committed values.
	 */
	String[] currentSelected = {"","",""};
	/**
	 * Attribute names in the order they first appear in the response. Index 0 labels the size
	 * group, 1 the color group and 2 the param group, and the same names appear in the "please
	 * choose" toasts.
	 */
	String[] params3 = {"","",""};
	/**
	 * Guard for the group listeners. It is false from the moment a click is handled until
	 * setviewColors finishes, so the checked-change events fired by clearCheck and setChecked in
	 * between are ignored instead of re-entering check.
	 */
	boolean willChangeCheckButton = true;
	/**
	 * Tells check which group triggered it: 1 size, 2 color, 3 param, and 0 for the first call
	 * from setviews. setviewColors resets it to 0.
	 */
	int changeButton;
	/**
	 * One entry per variant, in response order. The duplicate pass in getall may change param
	 * values in place.
	 */
	ArrayList<ProductParams> productParamses = new ArrayList<>();
	JSONArray response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_detailpage_select_childitem);
		// Disk cache folder for product images. getBitmap also uses this path to build its cache
		// keys.
		cachePath = Environment.getExternalStorageDirectory() + "/cacheFileDir";
		bitmapUtils = new BitmapUtils(this, cachePath);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView titleText = (TextView) findViewById(R.id.title_muddle_text);
		titleText.setText("选择型号");

		title_right_button = (Button) findViewById(R.id.title_right_button);
		title_right_button.setText("完成");
		// Hidden until getall gets status 0, so Done cannot be pressed before the groups have
		// buttons.
		title_right_button.setVisibility(View.INVISIBLE);
		title_right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtil.hideInput(SelectChilditemActivity.this);
				// Checks run in order: quantity below 1, service count negative (its field is
				// empty, which gives -1), then quantity above kucun. For example, with kucun 5 and
				// productNum 6 a long toast quotes 5 and nothing is returned.
				if (productNum < 1) {
					ToastCenterUtil.warningShowShort(SelectChilditemActivity.this, "请输入正确的商品数量");
				} else if(serviceNum < 0){
					ToastCenterUtil.warningShowShort(SelectChilditemActivity.this, "请输入正确的安装数量");
				} else if (productNum > kucun) {
					ToastCenterUtil.warningShowLong(SelectChilditemActivity.this, "最多选择数量为" + kucun + "个，请重新输入商品数量");
				} else {
					Intent rollback = new Intent();
					rollback.putExtra("resourse", "SelectChilditemActivity");
					// For each of the color and size groups, the loop sets isChecked if any child
					// is checked and takes the extra's text from the button whose id equals the
					// group's checked id. If nothing is checked, it toasts the attribute name from
					// params3 and returns without finishing. A group with no buttons sends an
					// empty string.
					if (buttons_color != null) {
						boolean isChecked = false;
						for (int i = 0; i < buttons_color.length; i++) {
							RadioButton radioButton = (RadioButton) flowRadioGroupcolor.getChildAt(i);
							if (radioButton != null) {
								if (radioButton.isChecked() && !isChecked) {
									isChecked = true;
								}
							}
							if (flowRadioGroupcolor.getCheckedRadioButtonId() == buttons_color[i].getId()) {
								rollback.putExtra("selectedColor", buttons_color[i].getText().toString());
							}
						}
						if (!isChecked) {
							ToastCenterUtil.warningShowShort(SelectChilditemActivity.this, "请选择"+params3[1]);
							return;
						}
					} else {
						rollback.putExtra("selectedColor", "");
					}
					if (buttons_size != null) {
						boolean isChecked = false;
						for (int i = 0; i < buttons_size.length; i++) {
							RadioButton radioButton = (RadioButton) flowRadioGroupsize.getChildAt(i);
							if (radioButton != null) {
								if (radioButton.isChecked() && !isChecked) {
									isChecked = true;
								}
							}
							if (flowRadioGroupsize.getCheckedRadioButtonId() == buttons_size[i].getId()) {
								rollback.putExtra("selectedSize", buttons_size[i].getText().toString());
							}
						}
						if (!isChecked) {
							ToastCenterUtil.warningShowShort(SelectChilditemActivity.this,  "请选择"+params3[0]);
							return;
						}
					} else {
						rollback.putExtra("selectedSize", "");
					}
					// The param group is only checked for a selection. Its value reaches the
					// caller through childItemId, which setviewColors sets from the fully matched
					// variant.
					if (buttons_param != null) {
						boolean isChecked = false;
						for (int i = 0; i < buttons_param.length; i++) {
							RadioButton radioButton = (RadioButton) flowRadioGroupparam.getChildAt(i);
							if (radioButton != null) {
								if (radioButton.isChecked() && !isChecked) {
									isChecked = true;
								}
							}

						}
						if (!isChecked) {
							ToastCenterUtil.warningShowShort(SelectChilditemActivity.this, "请选择"+params3[2]);
							return;
						}
					}
					rollback.putExtra("currentChildItem", childItemId);
					rollback.putExtra("productNum", productNum);
					rollback.putExtra("serviceNum", serviceNum);

					// Result code 1 plus the extras above; the "resourse" extra names this screen
					// as the sender.
					setResult(1, rollback);
					finish();
				}
			}
		});

		childItemIdView = (TextView) findViewById(R.id.select_childitem_chItemId);
		price = (TextView) findViewById(R.id.select_childitem_price);
		product_num = (TextView) findViewById(R.id.select_childitem_chItemnum);
		textView_num = (EditText) findViewById(R.id.product_selectnum);
		queue = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		// The area is sent as areaid in both the variant query and the cart request. A fixed
		// default is used when the caller passes none.
		areaCode = intent.getIntExtra("currentAreaCode", 110101);

		// The starting quantity arrives as a String extra. Integer.parseInt throws
		// NumberFormatException if it is missing or not a decimal int.
		productNum = Integer.parseInt(intent.getStringExtra("seletedNum"));
		textView_num.setText("" + productNum);
		// Keeps productNum in step with the field. Empty text gives 0. A value below 1 is
		// rewritten to "1", and that setText re-enters this watcher, which then stores 1 through
		// the last branch. Any edit resets the service count to 0 so it cannot stay above the new
		// quantity. Text that Integer.parseInt cannot read throws.
		textView_num.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						String n = s.toString();
						if (s.toString().equals("")) {
							productNum = 0;
						} else if (Integer.parseInt(s.toString()) < 1) {
							if (!n.equals("1")) {
								textView_num.setText("1");
								productNum = 1;
							}
						} else {
							productNum = Integer.parseInt(s.toString());
						}
						// serviceNumtv exists only after getservices has inflated a type "2"
						// service row.
						if (serviceNumtv != null) {
							serviceNum =0;
							serviceNumtv.setText("0");
						}
						isPlusProductEnable();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

		childItemId = intent.getStringExtra("chItemId");
		serviceNum = intent.getIntExtra("serviceNum", 0);

		layoutInflater = getLayoutInflater();
		flowRadioGroupcolor =(FlowRadioGroup)findViewById(R.id.select_product_color);
		flowRadioGroupsize =(FlowRadioGroup)findViewById(R.id.select_product_size);
		flowRadioGroupparam =(FlowRadioGroup)findViewById(R.id.select_product_param);
		price.setText("￥"+intent.getStringExtra("price"));
		servivetype = (LinearLayout) findViewById(R.id.service_type2);
		childitemimageView = (ImageView) findViewById(R.id.childitem_image);
		childitemimageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the image pager with itemUrls, which setviews and setviewColors fill only
				// when the image path contains "http".
				Intent i = new Intent(SelectChilditemActivity.this, ViewPagerActivity.class);
				i.putExtra("urls", itemUrls);
				startActivity(i);
			}
		});
		// The image stays unclickable until a variant with an http image path is shown.
		childitemimageView.setClickable(false);
		// The body stays hidden until getall receives status 0 and builds the groups.
		findViewById(R.id.childitem_body).setVisibility(View.GONE);
		getall();
	}
	/**
	 * Sends a GET with the variant id and area, then handles the reply by status. Status 0 reveals
	 * the body, parses variants and builds the groups. Status 1 hides the loading view and toasts
	 * the server's description. onFailure is empty, so on failure the loading view stays up and
	 * the body stays hidden.
	 */
	public void getall(){
		RequestParams params = new RequestParams();
		params.addParameter("id", childItemId);
		params.addParameter("areaid", ""+areaCode);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		String url = "http://api.shop.example/appNewDetail/AppNewDetail!showAllProductParamsById";
		httpUtils.sendGETRequest(this,url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(jsonObject.optInt("status")==0){
					title_right_button.setVisibility(View.VISIBLE);
					findViewById(R.id.childitem_body).setVisibility(View.VISIBLE);
					findViewById(R.id.loading_layout).setVisibility(View.GONE);
					response = jsonObject.optJSONArray("response");
					for(int i = 0;i<response.length();i++){
						JSONObject item = response.optJSONObject(i);
						String productId  = item.optString("productId");
						String imagePath = item.optString("imagePath");
						String price = item.optString("price");
						String size = "";
						String color = "";
						String param = "";
						int stock = item.optInt("stock");
						int quickBuyForLeaseNum = item.optInt("quickBuyForLeaseNum");
						int maxAmount = item.optInt("maxAmount");
						String categoryId = item.optString("categoryId");
						ArrayList<MySubService> mySubServices = new ArrayList<>();
						JSONArray attributes = item.optJSONArray("attributes");
						// paramsNums is overwritten for each item, so the count from the last item
						// decides how many groups check and setviewColors require. Each item must
						// carry "attributes" and "services" arrays, because optJSONArray returns
						// null when a key is absent.
						if(attributes.length()==1){
							paramsNums = 1;
						}else if(attributes.length()==2){
							paramsNums = 2;
						}else if(attributes.length()==3){
							paramsNums = 3;
						}else {
							paramsNums = 0;
						}
						// Names are assigned first come, first served across all items. The first
						// name goes to params3[0], the next different name to [1], the next to
						// [2], and then the scan stops. For example, an item with names A then B
						// fills [0]=A and [1]=B, and later items with A and B change nothing.
						if(attributes.length()>0) {
							for (int j = 0; j < attributes.length(); j++) {
								JSONObject attribute = attributes.optJSONObject(j);
								String attributeName = attribute.optString("attributeName");
								if (params3[0].equals("")) {
									params3[0] = attributeName;
								} else if (!(params3[0].equals(attributeName)) && params3[1].equals("")) {
									params3[1] = attributeName;
								} else if (!(params3[0].equals(attributeName)) && !(params3[1].equals(attributeName)) && params3[2].equals("")) {
									params3[2] = attributeName;
									break;
								}

							}
						}
						// Each attribute value goes into the size, color or param field by
						// matching its name against params3, and is added once to that group's
						// value list. A field stays "" when the item lacks that attribute, and
						// values under a fourth name are dropped.
						for (int j = 0; j < attributes.length(); j++) {
							JSONObject attribute = attributes.optJSONObject(j);
							String attributeName = attribute.optString("attributeName");
							String attributeValue = attribute.optString("attributeValue");
							if (attributeName.equals(params3[0])){
								size= attributeValue;
								if(!sizeList.contains(attributeValue)){
									sizeList.add(attributeValue);
								}
							} else if(attributeName.equals(params3[1])){
								color = attributeValue;
								if(!colorList.contains(attributeValue)){
									colorList.add(attributeValue);
								}
							} else if(attributeName.equals(params3[2])){
								param = attributeValue;
								if(!paramList.contains(attributeValue)){
									paramList.add(attributeValue);
								}
							}
						}
						JSONArray services = item.optJSONArray("services");
						if (services.length() > 0) {
							for (int j = 0; j < services.length(); j++) {
								JSONObject service = services.optJSONObject(j);
								String serviceType = service.optString("serviceType");
								String serviceExplain = service.optString("serviceExplain");
								String servicePrice = service.optString("servicePrice");
								String serviceCode = service.optString("serviceCode");
								String serviceStatus = service.optString("serviceStatus");
								String serviceName = service.optString("serviceName");
								// Collects this variant's services, and getservices later rebuilds
								// the service rows from them.
								MySubService mss = new MySubService(0, serviceCode, serviceExplain,serviceType, serviceStatus, servicePrice, serviceName);
								mySubServices.add(mss);
							}
						}
						ProductParams pp = new ProductParams(productId,imagePath,price,size,color,param,stock,maxAmount,categoryId,mySubServices);
						pp.setQuickBuyForLeaseNum(quickBuyForLeaseNum);
						productParamses.add(pp);
					}
					// Makes every size, color and param combination unique. Each later variant
					// that matches an earlier one has a space appended to its param, and the new
					// value joins paramList. With three identical variants, the pass for i=0 turns
					// the params at 1 and 2 into " ", then the pass for i=1 turns the one at 2
					// into "  ". The remove and add at j put the same mutated object back, so list
					// order is kept.
					for(int i = 0;i<productParamses.size();i++){
						ProductParams ppf = productParamses.get(i);
						for(int j =i+1;j<productParamses.size();j++){
							ProductParams pps = productParamses.get(j);
							if(ppf.getSize().equals(pps.getSize())&&ppf.getColor().equals(pps.getColor())&&ppf.getParam().equals(pps.getParam())){
								ProductParams ppc = pps;
								ppc.setParam(pps.getParam()+" ");
								productParamses.remove(j);
								productParamses.add(j,ppc);
								paramList.add(ppc.getParam());
							}
						}
					}
					// Labels each group with its attribute name, or leaves it blank when fewer
					// names were found.
					TextView tv_size = (TextView) findViewById(R.id.tv_size);
					tv_size.setText(params3[0]);
					TextView tv_color = (TextView) findViewById(R.id.tv_color);
					tv_color.setText(params3[1]);
					TextView tv_param = (TextView) findViewById(R.id.tv_param);
					tv_param.setText(params3[2]);
					// Buttons are built only after every item is parsed, because setviews sorts
					// the complete value lists.
					setviews();
				}else if(jsonObject.optInt("status")==1){
					findViewById(R.id.loading_layout).setVisibility(View.GONE);
					ToastCenterUtil.warningShowShort(SelectChilditemActivity.this, jsonObject.optString("description"));
				}
			}

			@Override
			public void onFailure() {
			}
		});
	}
	/**
	 * Attaches the three group listeners. setviews calls this last, so the setChecked calls made
	 * while the starting variant is shown do not reach them.
	 */
	public void onclickflow(){
		flowRadioGroupsize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each listener ignores events while the guard is off, and ignores -1, which
				// clearCheck reports. It then records the clicked text, names the group in
				// changeButton, turns the guard off, clears the other two groups and runs check.
				// setviewColors re-checks the other groups from selected.
				if (willChangeCheckButton) {
					if (checkedId != -1) {
						changeButton = 1;
						for (int i = 0; i < buttons_size.length; i++) {
							if (buttons_size[i].getId() == checkedId) {
								currentSelected[0] = buttons_size[i].getText().toString();
								break;
							}
						}
						// The guard must be off before clearCheck and stay off through
						// setviewColors. Otherwise the setChecked calls there would fire these
						// listeners again and re-enter check with the wrong group.
						willChangeCheckButton = false;
						flowRadioGroupcolor.clearCheck();
						flowRadioGroupparam.clearCheck();

						check();
					}
				}
			}
		});
		flowRadioGroupcolor.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(willChangeCheckButton) {
					if (checkedId != -1) {
						changeButton = 2;
						for (int i = 0; i < buttons_color.length; i++) {
							if (buttons_color[i].getId() == checkedId) {
								currentSelected[1] = buttons_color[i].getText().toString();
								break;
							}
						}
						willChangeCheckButton = false;
						flowRadioGroupsize.clearCheck();
						flowRadioGroupparam.clearCheck();

						check();
					}
				}
			}
		});
		flowRadioGroupparam.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (willChangeCheckButton) {
					if (checkedId != -1) {
						changeButton = 3;
						for (int i = 0; i < buttons_param.length; i++) {
							if (buttons_param[i].getId() == checkedId) {
								currentSelected[2] = buttons_param[i].getText().toString();
								break;
							}
						}
						willChangeCheckButton = false;
						flowRadioGroupsize.clearCheck();
						flowRadioGroupcolor.clearCheck();

						check();
					}
				}
			}
		});
	}
	/**
	 * Rebuilds the service rows for a variant. It returns after clearing when the list is empty or
	 * its first entry is null. Only entries with status "Y" and type "2" get a row. The price must
	 * parse as a double or parseDouble throws. Each row resets serviceNum to 0, and serviceNumtv
	 * ends up pointing at the last row built, which all the count logic uses.
	 */
	public void getservices(ArrayList<MySubService> mySubServices) {
		servivetype.removeAllViews();
		if (!mySubServices.isEmpty()) {
			if (mySubServices.get(0) == null) {
				return;
			}
		} else {
			return;
		}
		LinearLayout ll_service;
		for (int i = 0; i < mySubServices.size(); i++) {
			MySubService mss = mySubServices.get(i);
			String serviceStatus = mss.getStatus();
			if (serviceStatus.equals("Y")) {
				switch (mss.getType()) {
					case "2":
						ll_service = (LinearLayout) layoutInflater.inflate(R.layout.view_servicetype2, servivetype, false);
						TextView plusService = (TextView) ll_service.findViewById(R.id.plusService);
						TextView minusService = (TextView) ll_service.findViewById(R.id.minusService);
						String serviceId = mss.getCode();
						TextView service_id = (TextView) ll_service.findViewById(R.id.tv_service_id);
						service_id.setText(serviceId);
						TextView serviceName = (TextView) ll_service.findViewById(R.id.tv_service_name);
						String name = mss.getName();
						serviceName.setText(name);
						TextView servicePrice = (TextView) ll_service.findViewById(R.id.tv_service_price);
						double price = Double.parseDouble(mss.getPrice());
						servicePrice.setText(" × ￥" + price);

						serviceNumtv = (EditText) ll_service.findViewById(R.id.service_num);
						serviceNumtv.setText("0");
						serviceNum = 0;
						// Keeps serviceNum within 0 to productNum. Empty text gives -1, which Done
						// rejects. A value above productNum is rewritten through setText, which
						// re-enters the watcher with the clamped value. For example, with
						// productNum 3, typing 5 leaves the text "3" and serviceNum 3.
						serviceNumtv.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (s.toString().equals("")) {
									serviceNum = -1;
								} else if (Integer.parseInt(s.toString()) > productNum) {
									serviceNumtv.setText("" + productNum);
									serviceNum = productNum;
								} else {
									serviceNum = Integer.parseInt(s.toString());
								}
							}

							@Override
							public void afterTextChanged(Editable s) {


							}
						});
						// Increments only while the field is below productNum. The setText that
						// follows fires the watcher, which sets serviceNum to the new field value
						// anyway.
						plusService.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String serviceText = serviceNumtv.getText().toString();
								int servicenum = serviceText.equals("") ? 0 : Integer.parseInt(serviceText);
								if (servicenum < productNum) {
									servicenum++;
									serviceNum++;
									serviceNumtv.setText(""+servicenum);
								} else {
									ToastCenterUtil.warningShowShort(SelectChilditemActivity.this, "安装服务数量不能超过购买商品数量");
								}
							}
						});
						// Stops at 0, so the count cannot go negative from this button.
						minusService.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String serviceText = serviceNumtv.getText().toString();
								int servicenum = serviceText.equals("") ? 0 : Integer.parseInt(serviceText);
								if (servicenum > 0) {
									servicenum--;
									serviceNum--;
									serviceNumtv.setText("" + servicenum);
								}
							}
						});

						servivetype.addView(ll_service);
				}
			}
		}
	}
	/**
	 * Builds one button per value for each non-empty list and hides the row of any empty group,
	 * leaving its array null. It then finds the starting variant by childItemId, seeds selected
	 * from it, shows that variant's image, stock, maximum, price and services, and calls check
	 * with changeButton 0 to mark reachable values. Listeners are attached only after that.
	 */
	public void setviews() {
		if (sizeList != null && sizeList.size() > 0) {
			Collections.sort(sizeList, mycompare);
			buttons_size = new RadioButton[sizeList.size()];
			for (int i = 0; i < sizeList.size(); i++) {
				String itemsize = sizeList.get(i);
				buttons_size[i] = (RadioButton) layoutInflater.inflate(R.layout.view_radiobutton, null);
				buttons_size[i].setText(itemsize);
				buttons_size[i].setMinimumWidth(300);
				buttons_size[i].setTextColor(Color.BLACK);
				flowRadioGroupsize.addView(buttons_size[i]);
			}
		} else {
			findViewById(R.id.ll_guige).setVisibility(View.GONE);
		}
		if (colorList != null && colorList.size() > 0) {
			Collections.sort(colorList, mycompare);
			buttons_color = new RadioButton[colorList.size()];
			for (int i = 0; i < colorList.size(); i++) {
				String itemcolor = colorList.get(i);
				buttons_color[i] = (RadioButton) layoutInflater.inflate(R.layout.view_radiobutton, null);
				buttons_color[i].setText(itemcolor);
				buttons_color[i].setMinimumWidth(500);
				buttons_color[i].setTextColor(Color.BLACK);
				flowRadioGroupcolor.addView(buttons_color[i]);
			}
		} else {
			findViewById(R.id.ll_waiguan).setVisibility(View.GONE);
		}
		if (paramList != null && paramList.size() > 0) {
			Collections.sort(paramList, mycompare);
			buttons_param = new RadioButton[paramList.size()];
			for (int i = 0; i < paramList.size(); i++) {
				String itemParam = paramList.get(i);
				buttons_param[i] = (RadioButton) layoutInflater.inflate(R.layout.view_radiobutton, null);
				buttons_param[i].setText(itemParam);
				buttons_param[i].setMinimumWidth(500);
				buttons_param[i].setTextColor(Color.BLACK);
				flowRadioGroupparam.addView(buttons_param[i]);
			}
		} else {
			findViewById(R.id.ll_canshu).setVisibility(View.GONE);
		}
		childItemIdView.setText("商品编号:"+childItemId);
		for(int i = 0;i<productParamses.size();i++){
			ProductParams pp = productParamses.get(i);
			String foundId = pp.getProductId();
			if (childItemId.equals(foundId)) {
				String itemUrl = pp.getImagePath();
				// A path without "http" shows the fixed fallback image and makes the image
				// unclickable.
				if (!itemUrl.contains("http")) {
					itemUrl = "http://img.shop.example/default.png";
					childitemimageView.setClickable(false);
				} else {
					itemUrls[0] = itemUrl;
					childitemimageView.setClickable(true);
				}
				selected[0] = pp.getSize();
				selected[1] = pp.getColor();
				selected[2] = pp.getParam();
				getBitmap(childitemimageView,itemUrl);
				product_num.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
				kucun = pp.getMaxAmount();
				// Replaces the price passed in the intent with the variant's own price string; the
				// currency prefix set in onCreate is not added here.
				price.setText(pp.getPrice());
				getservices(pp.getServices());
				check();
				break;
			}
		}
		onclickflow();
	}
	/**
	 * Lowers the quantity by one but not below 1. The setText fires the quantity watcher, which
	 * resets serviceNum to 0 when a service row exists. The clamp below therefore matters only for
	 * a service count carried in from the intent.
	 */
	public void minusNum(View view) {
		String numText = textView_num.getText().toString();
		productNum = numText.equals("") ? 0 : Integer.parseInt(numText);
		if (productNum > 1) {
			productNum--;
			textView_num.setText("" + productNum);
			if (serviceNum > productNum) {
				serviceNum = productNum;
				LinearLayout childAt = (LinearLayout)servivetype.getChildAt(0);
				EditText serviceNumtv = (EditText) childAt.findViewById(R.id.service_num);
				serviceNumtv.setText(""+serviceNum);
			}
			isPlusProductEnable();
		}
	}

	/**
	 * Has no upper bound here; the Done handler checks the quantity against kucun.
	 */
	public void plusNum(View view) {
		String numText = textView_num.getText().toString();
		productNum = numText.equals("") ? 0 : Integer.parseInt(numText);
		productNum++;
		textView_num.setText("" + productNum);
		isPlusProductEnable();
	}

	/**
	 * Needs a stored customer record; without one it opens LoginActivity. Otherwise it adds the
	 * auth parameters through SystemUtil, appends customer id, area, variant id, quantity and
	 * install count as query parameters, and POSTs with no body. A JSONException while reading the
	 * stored record is only logged.
	 */
	public void addToShoppingCar(View view) {
		SharedPreferences preferences = getSharedPreferences(
				"customer", Activity.MODE_PRIVATE);
		String data = preferences.getString("customer", "");

		if (!(data == null || "".equals(data))) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				Long custId = jsonObject.optJSONObject("customer").optLong("id");
				String URL = "http://api.shop.example/appCart/AppShopCart!addCart?";
				URL = SystemUtil.addOauthOnURL(this, URL) + "&custid=" + custId + "&areaid="
						+ areaCode + "&childidarr=" + childItemId;
				URL += "&childitemamountarr=" + productNum;
				URL += "&installamountarr=" + serviceNum;

				JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST,
						URL, null, cartListener, errorListener());
				request.setRetryPolicy(VolleyUtil.retryPolicy);
				queue.add(request);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent toLogin = new Intent(view.getContext(), LoginActivity.class);
			startActivity(toLogin);
		}
	}

	/**
	 * Only a reply with outer status 0 produces a toast. The inner "status" must equal "SUCCESS"
	 * for the success message, any other inner value shows the failure message, and other outer
	 * statuses are ignored.
	 */
	private Response.Listener<JSONObject> cartListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			int status = response.optInt("status");

			if (0 == status) {
				response = response.optJSONObject("response");
				String re = response.optString("status");
				if ("SUCCESS".equals(re)) {
					ToastCenterUtil.sucessShowShort(SelectChilditemActivity.this, "成功添加至购物车!");
				} else {
					ToastCenterUtil.errorShowShort(SelectChilditemActivity.this, "添加到购物车失败");
				}
			}
		}
	};

	/**
	 * Only ever turns the plus control on and hides the stock status view. It does nothing when
	 * the control is already enabled.
	 */
	private void isPlusProductEnable() {
		TextView plusProduct = (TextView) findViewById(R.id.plusProduct);
		if (!plusProduct.isEnabled()) {
			plusProduct.setEnabled(true);
			TextView showInveStatus = (TextView) findViewById(R.id.showInveStatus);
			showInveStatus.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish() {
		// overridePendingTransition must follow super.finish to replace the exit animation. The
		// back button and Done both finish through here.
		super.finish();
		// 设置界面跳转的动画
		overridePendingTransition(R.anim.slide_back_open, R.anim.slide_backclose);
	}
	/**
	 * The generator strips a leading cachePath plus "/" from a key, so the prefixed lookup key and
	 * the bare URL name the same cache file. For cache path C and URL U, the key C + "/" + U maps
	 * to file U, which is the name display(v, U) caches under. A hit displays from the prefixed
	 * key; a miss downloads U.
	 */
	public void getBitmap(View v,String url) {

		final String fileName = url;

		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {

			@Override
			public String generate(String key) {
				return key.startsWith(cachePath + "/") ? key.substring(cachePath.length() + 1) : key;
			}
		});
		File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/" + fileName);
		if(bitmapFileFromDiskCache == null){
			bitmapUtils.display(v, url);
		}else{
			bitmapUtils.display(v, cachePath + "/" + fileName);
		}
	}

	/**
	 * Works out selected after a click and passes setviewColors the values still reachable in each
	 * group. For two groups, clicking size commits it if some variant has that size with the
	 * committed color, or when no color is committed. Otherwise color is dropped, every size stays
	 * reachable and colors narrow to those paired with the new size. For example, with variants
	 * (S,Red) and (M,Blue) and selected (S,Red), clicking M clears color and offers sizes S and M
	 * and color Blue.
	 */
	public void check(){
		if(paramsNums == 0){
			return;
		}else if (paramsNums == 1){
			ArrayList<String> sizeNormals = new ArrayList<String>();
			if(changeButton == 1){
				selected[0] = currentSelected[0];
			}
			for(int i = 0;i<productParamses.size();i++){
				ProductParams pp = productParamses.get(i);
				sizeNormals.add(pp.getSize());
			}
			setviewColors(sizeNormals, null, null);
		}else if(paramsNums == 2){
			ArrayList<String> sizeNormals = new ArrayList<String>();
			ArrayList<String> colorNormals = new ArrayList<String>();
			if(changeButton == 0){
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if(pp.getSize().equals(selected[0])) colorNormals.add(pp.getColor());
					if(pp.getColor().equals(selected[1])) sizeNormals.add(pp.getSize());
				}
				setviewColors(sizeNormals, colorNormals, null);
			}else if(changeButton == 1){//尺寸改变
				boolean hasDirect = false;
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if(pp.getSize().equals(currentSelected[0])&&(pp.getColor().equals(selected[1])||selected[1].equals(""))) {
						hasDirect = true; selected[0] = currentSelected[0];break;
					}
				}
				if (hasDirect) {
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getSize().equals(selected[0])) colorNormals.add(pp.getColor());
						if(pp.getColor().equals(selected[1])) sizeNormals.add(pp.getSize());
					}
					setviewColors(sizeNormals, colorNormals, null);
					return;
				} else {
					selected[0] = currentSelected[0];
					selected[1] = "";
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						sizeNormals.add(pp.getSize());
						if(pp.getSize().equals(selected[0])) colorNormals.add(pp.getColor());
					}
					setviewColors(sizeNormals, colorNormals, null);
					return;
				}
			}else if(changeButton == 2){
				boolean hasDirect = false;
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getColor().equals(currentSelected[1])) {
						hasDirect = true; selected[1] = currentSelected[1];break;
					}
				}
				if (hasDirect) {
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getSize().equals(selected[0])) colorNormals.add(pp.getColor());
						if(pp.getColor().equals(selected[1])) sizeNormals.add(pp.getSize());
					}
					setviewColors(sizeNormals, colorNormals, null);
					return;
				} else {
					selected[0] = "";
					selected[1] = currentSelected[1];
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getColor().equals(selected[1])) { sizeNormals.add(pp.getSize()); colorNormals.add(pp.getColor()); }
					}
					setviewColors(sizeNormals, colorNormals, null);
					return;
				}
			}
		}else if(paramsNums == 3){
			ArrayList<String> sizeNormals = new ArrayList<String>();
			ArrayList<String> colorNormals = new ArrayList<String>();
			ArrayList<String> paramNormals = new ArrayList<String>();
			if(changeButton == 0){
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if(pp.getColor().equals(selected[1])&&pp.getParam().equals(selected[2])) sizeNormals.add(pp.getSize());
					if(pp.getSize().equals(selected[0])&&pp.getParam().equals(selected[2])) colorNormals.add(pp.getColor());
					if(pp.getSize().equals(selected[0])&&pp.getColor().equals(selected[1])) paramNormals.add(pp.getParam());
				}
				setviewColors(sizeNormals, colorNormals, paramNormals);
			}else  {
				// For example, with variants (S,Red,A) and (M,Red,B) and selected (S,Red,A),
				// clicking M fails the full fit but finds (M,Red). Param is cleared, sizes S and M
				// stay reachable, colors narrow to Red and params to B. No variant loads until B
				// is also checked.
				if (changeButton == 1){
					boolean hasDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getSize().equals(currentSelected[0])&&(pp.getColor().equals(selected[1])||selected[1].equals(""))&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) {
							hasDirect = true; selected[0] = currentSelected[0];break;
						}
					}
					if (hasDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if((pp.getColor().equals(selected[1])||selected[1].equals(""))&&(pp.getParam().equals(selected[2])||selected[2].equals("")) ) sizeNormals.add(pp.getSize());
							if(pp.getSize().equals(selected[0])&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) colorNormals.add(pp.getColor());
							if(pp.getSize().equals(selected[0])&&(pp.getColor().equals(selected[1])||selected[1].equals(""))) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					boolean hasFirstDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getSize().equals(currentSelected[0])&&(pp.getColor().equals(selected[1])||selected[1].equals(""))) {
							hasFirstDirect = true; selected[0] = currentSelected[0];selected[2] = "";break;
						}
					}
					if (hasFirstDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if((pp.getColor().equals(selected[1])||selected[1].equals(""))) sizeNormals.add(pp.getSize());
							if((pp.getSize().equals(selected[0])) ) colorNormals.add(pp.getColor());
							if(pp.getSize().equals(selected[0])&&(pp.getColor().equals(selected[1])||selected[1].equals(""))) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					boolean hasLastDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getSize().equals(currentSelected[0])&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) {
							hasLastDirect = true; selected[0] = currentSelected[0];selected[1] ="";break;
						}
					}
					if (hasLastDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if((pp.getParam().equals(selected[2])||selected[2].equals("")) ) sizeNormals.add(pp.getSize());
							if(pp.getSize().equals(selected[0])&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) colorNormals.add(pp.getColor());
							if((pp.getSize().equals(selected[0])) ) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					selected[0] = currentSelected[0];
					selected[1] = "";
					selected[2] = "";
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getSize().equals(selected[0]))) sizeNormals.add(pp.getSize());
						if(pp.getSize().equals(selected[0]) ) colorNormals.add(pp.getColor());
						if((pp.getSize().equals(selected[0]) ) ) paramNormals.add(pp.getParam());
					}
					setviewColors(sizeNormals, colorNormals, paramNormals);
					return;
				}else if(changeButton == 2){
					boolean hasDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getColor().equals(currentSelected[1])&&(pp.getParam().equals(selected[2])||selected[2].equals("")) ) {
							hasDirect = true; selected[1] = currentSelected[1];break;
						}
					}
					if (hasDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if(pp.getColor().equals(selected[1])&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) sizeNormals.add(pp.getSize());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) colorNormals.add(pp.getColor());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getColor().equals(selected[1])) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					boolean hasFirstDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getColor().equals(currentSelected[1])) {
							hasFirstDirect = true; selected[1] = currentSelected[1];selected[2] = "";break;
						}
					}
					if (hasFirstDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if(pp.getColor().equals(selected[1])) sizeNormals.add(pp.getSize());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))) colorNormals.add(pp.getColor());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getColor().equals(selected[1])) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					boolean hasLastDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if(pp.getColor().equals(currentSelected[1])&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) {
							hasLastDirect = true; selected[1] = currentSelected[1];selected[0] ="";break;
						}
					}
					if (hasLastDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if(pp.getColor().equals(selected[1])&&(pp.getParam().equals(selected[2])||selected[2].equals(""))) sizeNormals.add(pp.getSize());
							if( (pp.getParam().equals(selected[2])||selected[2].equals("")) ) colorNormals.add(pp.getColor());
							if( (pp.getColor().equals(selected[1])) ) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					selected[0] = "";
					selected[1] = currentSelected[1];
					selected[2] = "";
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getColor().equals(selected[1]))) sizeNormals.add(pp.getSize());
						if((pp.getColor().equals(selected[1])) ) colorNormals.add(pp.getColor());
						if( (pp.getColor().equals(selected[1])) ) paramNormals.add(pp.getParam());
					}
					setviewColors(sizeNormals, colorNormals, paramNormals);
					return;
				} else if (changeButton == 3){
					boolean hasDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&(pp.getColor().equals(selected[1])||selected[1].equals(""))&&pp.getParam().equals(currentSelected[2])) {
							hasDirect = true; selected[2] = currentSelected[2];break;
						}
					}
					if (hasDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if((pp.getColor().equals(selected[1])||selected[1].equals(""))&&(pp.getParam().equals(selected[2]))) sizeNormals.add(pp.getSize());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getParam().equals(selected[2])) colorNormals.add(pp.getColor());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&(pp.getColor().equals(selected[1])||selected[1].equals(""))) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					boolean hasFirstDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getParam().equals(currentSelected[2])) {
							hasFirstDirect = true; selected[1] = "";selected[2] = currentSelected[2];break;
						}
					}
					if (hasFirstDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if((pp.getParam().equals(selected[2])||selected[2].equals(""))) sizeNormals.add(pp.getSize());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))&&pp.getParam().equals(selected[2])) colorNormals.add(pp.getColor());
							if((pp.getSize().equals(selected[0])||selected[0].equals(""))) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					boolean hasLastDirect = false;
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getColor().equals(selected[1])||selected[1].equals(""))&&pp.getParam().equals(currentSelected[2])) {
							hasLastDirect = true; selected[2] = currentSelected[2];selected[0] ="";break;
						}
					}
					if (hasLastDirect) {
						for(int i = 0;i<productParamses.size();i++){
							ProductParams pp = productParamses.get(i);
							if((pp.getColor().equals(selected[1])||selected[1].equals(""))&&pp.getParam().equals(selected[2])) sizeNormals.add(pp.getSize());
							if( (pp.getParam().equals(selected[2])) ) colorNormals.add(pp.getColor());
							if( (pp.getColor().equals(selected[1])||selected[1].equals("")) ) paramNormals.add(pp.getParam());
						}
						setviewColors(sizeNormals, colorNormals, paramNormals);
						return;
					}
					selected[0] = "";
					selected[1] = "";
					selected[2] = currentSelected[2];
					for(int i = 0;i<productParamses.size();i++){
						ProductParams pp = productParamses.get(i);
						if((pp.getParam().equals(selected[2]))) sizeNormals.add(pp.getSize());
						if((pp.getParam().equals(selected[2])) ) colorNormals.add(pp.getColor());
						if( (pp.getParam().equals(selected[2])) ) paramNormals.add(pp.getParam());
					}
					setviewColors(sizeNormals, colorNormals, paramNormals);
					return;
				}
			}
		}
	}
	/**
	 * For each non-null list, every button first gets the normal style. A button whose text is not
	 * in the list gets the dotted style and is unchecked, but stays clickable. The button equal to
	 * the committed value is then checked. A null list leaves that group untouched, as check does
	 * for groups beyond paramsNums.
	 */
	public void setviewColors(ArrayList<String> sizeNormals,ArrayList<String> colorNormals,ArrayList<String> paramNormals){
		if(sizeNormals!=null){
			for(int i = 0;i<buttons_size.length;i++){
				boolean available = false;
				buttons_size[i].setBackground(getResources().getDrawable(R.drawable.radiobutton_style));
				String text = buttons_size[i].getText().toString();
				for(int j = 0;j<sizeNormals.size();j++){
					String normal = sizeNormals.get(j);
					if(text.equals(normal)) {
						available = true;
					}
				}
				if(!available){
					buttons_size[i].setBackground(getResources().getDrawable(R.drawable.dotted_line));
					buttons_size[i].setChecked(false);
				}
				if(text.equals(selected[0])){
					buttons_size[i].setChecked(true);
				}
			}
		}
		if(colorNormals!=null){
			for(int i = 0;i<buttons_color.length;i++){
				boolean available = false;
				buttons_color[i].setBackground(getResources().getDrawable(R.drawable.radiobutton_style));
				String text = buttons_color[i].getText().toString();
				for(int j = 0;j<colorNormals.size();j++){
					String normal = colorNormals.get(j);
					if(text.equals(normal)) {
						available = true;
					}
				}
				if(!available){
					buttons_color[i].setBackground(getResources().getDrawable(R.drawable.dotted_line));
					buttons_color[i].setChecked(false);
				}
				if(text.equals(selected[1])){
					buttons_color[i].setChecked(true);
				}
			}
		}
		if(paramNormals!=null){
			for(int i = 0;i<buttons_param.length;i++){
				boolean available = false;
				buttons_param[i].setBackground(getResources().getDrawable(R.drawable.radiobutton_style));
				String text = buttons_param[i].getText().toString();
				for(int j = 0;j<paramNormals.size();j++){
					String normal = paramNormals.get(j);
					if(text.equals(normal)) {
						available = true;
					}
				}
				if(!available){
					buttons_param[i].setBackground(getResources().getDrawable(R.drawable.dotted_line));
					buttons_param[i].setChecked(false);
				}
				if(text.equals(selected[2])){
					buttons_param[i].setChecked(true);
				}
			}
		}
		// Once every group counted by paramsNums has a check, the first variant matching selected
		// becomes current: image, stock text, maximum, price, childItemId and service rows.
		// Rebuilding the services resets the install count to 0.
		if (paramsNums == 1){
			if(flowRadioGroupsize.getCheckedRadioButtonId()!=View.NO_ID){
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if(pp.getSize().equals(selected[0])) {
						String itemUrl = pp.getImagePath();
						if (!itemUrl.contains("http")) {
							itemUrl = "http://img.shop.example/default.png";
							childitemimageView.setClickable(false);
						} else {
							itemUrls[0] = itemUrl;
							childitemimageView.setClickable(true);
						}
						getBitmap(childitemimageView,itemUrl);
						product_num.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
						kucun = pp.getMaxAmount();
						price.setText(pp.getPrice());
						childItemId = pp.getProductId();
						childItemIdView.setText("商品编号:" + childItemId);
						getservices(pp.getServices());
						break;
					}
				}
			}
		}else if (paramsNums == 2){
			if(flowRadioGroupsize.getCheckedRadioButtonId()!=View.NO_ID&&flowRadioGroupcolor.getCheckedRadioButtonId()!=View.NO_ID){
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if(pp.getSize().equals(selected[0])&&pp.getColor().equals(selected[1])) {
						String itemUrl = pp.getImagePath();
						if (!itemUrl.contains("http")) {
							itemUrl = "http://img.shop.example/default.png";
							childitemimageView.setClickable(false);
						} else {
							itemUrls[0] = itemUrl;
							childitemimageView.setClickable(true);
						}
						getBitmap(childitemimageView,itemUrl);
						product_num.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
						kucun = pp.getMaxAmount();
						price.setText(pp.getPrice());
						childItemId = pp.getProductId();
						childItemIdView.setText("商品编号:" + childItemId);
						getservices(pp.getServices());
						break;
					}
				}
			}
		}else if (paramsNums == 3){
			if(flowRadioGroupsize.getCheckedRadioButtonId()!=View.NO_ID&&
					flowRadioGroupcolor.getCheckedRadioButtonId()!=View.NO_ID&&
					flowRadioGroupparam.getCheckedRadioButtonId()!=View.NO_ID){
				for(int i = 0;i<productParamses.size();i++){
					ProductParams pp = productParamses.get(i);
					if(pp.getSize().equals(selected[0])&&pp.getColor().equals(selected[1])&&pp.getParam().equals(selected[2])) {
						String itemUrl = pp.getImagePath();
						if (!itemUrl.contains("http")) {
							itemUrl = "http://img.shop.example/default.png";
							childitemimageView.setClickable(false);
						} else {
							itemUrls[0] = itemUrl;
							childitemimageView.setClickable(true);
						}
						getBitmap(childitemimageView,itemUrl);
						product_num.setText("共享库存:" + pp.getStock() + "  购买库存:" + pp.getQuickBuyForLeaseNum());
						kucun = pp.getMaxAmount();
						price.setText(pp.getPrice());
						childItemId = pp.getProductId();
						childItemIdView.setText("商品编号:" + childItemId);
						getservices(pp.getServices());
						break;
					}
				}
			}
		}
		// Reset last, after every setChecked above, so the events those calls fired were ignored.
		// The next user click is then handled as a fresh change.
		changeButton = 0;
		willChangeCheckButton = true;
	}

	@Override
	protected void onDestroy() {
		// Stops the dispatcher threads of the request queue created in onCreate, which the cart
		// requests go through.
		if (queue != null) {
			queue.stop();
		}
		super.onDestroy();
	}
}
