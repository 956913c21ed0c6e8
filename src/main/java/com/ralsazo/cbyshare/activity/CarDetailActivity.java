/*
 * Shows one car's details, fetched from a server by the car id passed in the launching Intent,
 * with an auto-advancing image carousel and a spec panel that toggles between wheel-hub and tyre
 * data. onCreate reads the extras, hides buttons according to the calling screen, starts the
 * request through getCarDetail, then wires the buttons in initView. A successful response fills
 * the text views, builds the carousel, and has getHubOrTyre cache the hub and tyre strings in
 * fields. The two toggle buttons later copy those fields into one shared set of label and value
 * views. The carousel advances through a Handler that posts message 0 every 3000 ms while
 * isRunning is true, and play starts or stops that loop.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.AutoPlayImageAdapter;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class CarDetailActivity extends Activity {

	ImageView carDetailLeftarrows;
	Button carDetailHub;
	Button carDetailTyre;
	TextView carDetailName;
	TextView carDetailIsStop;
	TextView carDetailAnnouncedTime;
	TextView carDetailMaintenancePeriod;

	View carDetailByHub, carDetailByTyre;
	TextView frontHub, fontJsizeTitle,
			fontJsizeValue, fontPcdTitle, fontPcdValue, fontEtTitle, fontEtValue,fontCbTitle, fontCbValue;
	LinearLayout fontJsize;

	TextView lastHub,lastJsizeTitle,lastJsizeValue,lastPcdTitle,lastPcdValue,lastEtTitle,lastEtValue,lastCbTitle,lastCbValue;
	LinearLayout lastJsize;
	Boolean tag = true;
	String carId;
	/**
	 * Hub strings cached by getHubOrTyre and shown again when the hub button is pressed; they stay
	 * null until a successful response arrives.
	 */
	String fontpcdvalue,fontetvalue,fontcbvalue,fontjsizevalue,lastpcdvalue,lastetvalue,lastcbvalue,lastjsizevalue;
	/**
	 * Front and back tyre strings, cached the same way for the tyre button.
	 */
	String flatRatio, tyresize, treadWidth, backflatratio, backtyresize, backtreadwidth;
	private AutoPlayImageAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Cleared when the screen is opened from SearchCarShowActivity, together with hiding the
	 * select-type button.
	 */
	private boolean showSelectType = true;

	/**
	 * Name of the calling screen from the "resourceactivity" extra, or empty when that extra is
	 * absent; it decides which buttons are hidden and is forwarded to SelectCarTypeActivity.
	 */
	private String resourceactivity = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_car_detail);
		carDetailLeftarrows = (ImageView) findViewById(R.id.car_detail_leftarrows);
		carDetailLeftarrows.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent carintent = getIntent();
		carId = carintent.getStringExtra("carId");
		String name = carintent.getStringExtra("name");
		if (getIntent().hasExtra("resourceactivity")) {
			resourceactivity = getIntent().getStringExtra("resourceactivity");
			// Opened from the hub/tyre or rent screens, the buy button is removed with GONE, so it
			// takes no layout space.
			if ("ByHubTyreActivity".equals(resourceactivity)||"RentProductActivity".equals(resourceactivity)) {
				findViewById(R.id.cardetail_buy).setVisibility(
						View.GONE);
			}
			if ("SearchCarShowActivity".equals(resourceactivity)) {
				findViewById(R.id.car_detail_selectcartype).setVisibility(View.GONE);
				showSelectType =false;
			}
		}
		// Both J-size rows are looked up before the request starts, because the response callback
		// and both toggle buttons change their visibility.
		fontJsize = (LinearLayout) findViewById(R.id.car_front_jsize);
		lastJsize = (LinearLayout)findViewById(R.id.car_behind_jsize);
		getCarDetail(carId);
		initView(name);
	}

	/**
	 * Opens SelectCarTypeActivity. It forwards "firstid" only when that extra is non-null and
	 * non-empty, "bandid" whenever the extra exists (even with a null value), and the source
	 * screen as "resource" when one was given.
	 */
	public void selectcarType(View v) {
		Intent selectcarTypeintent = new Intent(CarDetailActivity.this,
				SelectCarTypeActivity.class);

		// 将传入的参数传递到选择车型的页面
		if (getIntent().hasExtra("firstid")
				&& getIntent().getStringExtra("firstid") != null
				&& !"".equals((getIntent().getStringExtra("firstid")))) {
			selectcarTypeintent.putExtra("firstid",
					getIntent().getStringExtra("firstid"));
		}
		if (getIntent().hasExtra("bandid")) {

			selectcarTypeintent.putExtra("bandid",
					getIntent().getStringExtra("bandid") // 品牌id
			);
		}

		if (!TextUtils.isEmpty(resourceactivity)) {
			selectcarTypeintent.putExtra("resource",
					resourceactivity);
		}

		startActivity(selectcarTypeintent);
	}

	public void initView(String name) {

		carDetailHub = (Button) findViewById(R.id.car_detail_hub);

		// Selected state is white text on red, so each toggle swaps the colours of both buttons.
		// The hub view restores the SIZE*J, PCD, ET and CB labels and re-shows the J-size rows
		// that the tyre view hides.
		carDetailHub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carDetailTyre.setTextColor(Color.RED);
				carDetailTyre.setBackgroundColor(Color.WHITE);
				carDetailHub.setTextColor(Color.WHITE);
				carDetailHub.setBackgroundColor(Color.RED);
				frontHub = (TextView) findViewById(R.id.front_hub);
				frontHub.setText("前轮毂");
				fontJsize.setVisibility(View.VISIBLE);
				fontJsizeTitle = (TextView) findViewById(R.id.font_jsize_title);
				fontJsizeTitle.setText("SIZE*J ");
				fontJsizeValue = (TextView) findViewById(R.id.font_jsize_value);
				fontJsizeValue.setText(fontjsizevalue);
				fontPcdTitle = (TextView) findViewById(R.id.font_pcd_title);
				fontPcdTitle.setText("PCD ");
				fontPcdValue = (TextView) findViewById(R.id.font_pcd_value);
				fontPcdValue.setText(fontpcdvalue);
				fontEtTitle = (TextView) findViewById(R.id.font_et_title);
				fontEtTitle.setText("ET ");
				fontEtValue = (TextView) findViewById(R.id.font_et_value);
				fontEtValue.setText(fontetvalue);
				fontCbTitle = (TextView) findViewById(R.id.font_cb_title);
				fontCbTitle.setText("CB ");
				fontCbValue = (TextView) findViewById(R.id.font_cb_value);
				fontCbValue.setText(fontcbvalue);

				lastHub = (TextView) findViewById(R.id.last_hub);
				lastHub.setText("后轮毂");
				lastJsize.setVisibility(View.VISIBLE);
				lastJsizeTitle = (TextView) findViewById(R.id.last_jsize_title);
				lastJsizeTitle.setText("SIZE*J ");
				lastJsizeValue = (TextView) findViewById(R.id.last_jsize_value);
				lastJsizeValue.setText(lastjsizevalue);
				lastPcdTitle = (TextView) findViewById(R.id.last_pcd_title);
				lastPcdTitle.setText("PCD ");
				lastPcdValue = (TextView) findViewById(R.id.last_pcd_value);
				lastPcdValue.setText(lastpcdvalue);
				lastEtTitle = (TextView) findViewById(R.id.last_et_title);
				lastEtTitle.setText("ET ");
				lastEtValue = (TextView) findViewById(R.id.last_et_value);
				lastEtValue.setText(lastetvalue);
				lastCbTitle = (TextView) findViewById(R.id.last_cb_title);
				lastCbTitle.setText("CB ");
				lastCbValue = (TextView) findViewById(R.id.last_cb_value);
				lastCbValue.setText(lastcbvalue);


			}
		});

		carDetailTyre = (Button) findViewById(R.id.car_detail_tyre);
		// Tyre view reuses the hub view's rows: the PCD row shows tread width, the ET row flat
		// ratio and the CB row tyre size, and the J-size rows are hidden because the tyre data has
		// nothing for them.
		carDetailTyre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				carDetailHub.setTextColor(Color.RED);
				carDetailHub.setBackgroundColor(Color.WHITE);
				carDetailTyre.setTextColor(Color.WHITE);
				carDetailTyre.setBackgroundColor(Color.RED);
				fontJsize.setVisibility(View.GONE);
				lastJsize.setVisibility(View.GONE);
				frontHub = (TextView) findViewById(R.id.front_hub);
				frontHub.setText("前轮胎");
				fontPcdTitle = (TextView) findViewById(R.id.font_pcd_title);
				fontPcdTitle.setText("胎面宽 ");
				fontPcdValue = (TextView) findViewById(R.id.font_pcd_value);
				fontPcdValue.setText(treadWidth);
				fontEtTitle = (TextView) findViewById(R.id.font_et_title);
				fontEtTitle.setText("扁平比 ");
				fontEtValue = (TextView) findViewById(R.id.font_et_value);
				fontEtValue.setText(flatRatio);
				fontCbTitle = (TextView) findViewById(R.id.font_cb_title);
				fontCbTitle.setText("直径 ");
				fontCbValue = (TextView) findViewById(R.id.font_cb_value);
				fontCbValue.setText(tyresize);

				lastHub = (TextView) findViewById(R.id.last_hub);
				lastHub.setText("后轮胎");
				lastPcdTitle = (TextView) findViewById(R.id.last_pcd_title);
				lastPcdTitle.setText("胎面宽 ");
				lastPcdValue = (TextView) findViewById(R.id.last_pcd_value);
				lastPcdValue.setText(backtreadwidth);
				lastEtTitle = (TextView) findViewById(R.id.last_et_title);
				lastEtTitle.setText("扁平比 ");
				lastEtValue = (TextView) findViewById(R.id.last_et_value);
				lastEtValue.setText(backflatratio);
				lastCbTitle = (TextView) findViewById(R.id.last_cb_title);
				lastCbTitle.setText("直径 ");
				lastCbValue = (TextView) findViewById(R.id.last_cb_value);
				lastCbValue.setText(backtyresize);
			}
		});
		carDetailByHub = findViewById(R.id.car_detail_by_hub);
		carDetailByHub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		carDetailByTyre = findViewById(R.id.car_detail_by_tyre);
		carDetailByTyre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	// 轮播图加载图片
	private void initImageWindow(String[] imgs) {

		viewPager = (ViewPager) findViewById(R.id.car_detail_img);

		// Adapter touch events pause or resume autoplay through play, so a finger on an image
		// stops the 3000 ms loop.
		pagerAdapter = new AutoPlayImageAdapter(viewPager.getContext(), imgs);

		pagerAdapter
				.setOnTouchListener(new AutoPlayImageAdapter.onTouchListener() {

					@Override
					public void onTouch(boolean start) {
						play(start);
					}
				});
		viewPager.setAdapter(pagerAdapter);

		final LinearLayout guide = (LinearLayout) findViewById(R.id.imageGroup);

		// One dot per image is added to the guide: the first is red to mark the selected page, and
		// the loop adds gray dots for images 1 to imgs.length - 1.
		ImageView imageView = new ImageView(guide.getContext());
		imageView.setImageResource(R.drawable.redpoint);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels, giving a 5 px gap on each side of every dot.
		mParams.setMargins(5, 0, 5, 0);
		imageView.setLayoutParams(mParams);
		guide.addView(imageView);

		for (int i = 1; i < imgs.length; i++) {
			ImageView imageView2 = new ImageView(guide.getContext());
			imageView2.setImageResource(R.drawable.graypoint);
			imageView2.setLayoutParams(mParams);
			guide.addView(imageView2);
		}
		// Autoplay starts here; the first page move happens 3000 ms later, when the handler
		// receives message 0.
		play(true);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Index of the dot that is currently red, so only it needs to be greyed on the next
			// change.
			private int prePosition = 0;

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int currentPosition) {
				try {
					// Pager positions map to dots by modulo the dot count; with 3 dots, position 7
					// lights dot 1.
					int length = guide.getChildCount();
					ImageView previous = (ImageView) guide
							.getChildAt(prePosition);
					previous.setImageResource(R.drawable.graypoint);
					ImageView current = (ImageView) guide
							.getChildAt(currentPosition % length);
					current.setImageResource(R.drawable.redpoint);
					prePosition = currentPosition % length;

					// At position 0 or at length*200 - length the pager jumps to position length,
					// whose dot is 0. With 3 dots, position 0 or 597 moves to 3, keeping the pager
					// away from both ends.
					if (length * 100 * 2 - currentPosition == length
							|| currentPosition == 0) {
						viewPager.setCurrentItem(length);
					}
				} catch (Exception e) {
					LogUtils.i("Exception", e.toString());
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Dragging pauses autoplay. Idle resumes it only when it is stopped, so reaching
				// idle after an automatic move (isRunning still true) does not queue a second
				// tick.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					play(false);
				} else if (state == ViewPager.SCROLL_STATE_IDLE && !isRunning) {
					play(true);
				}
			}
		});
		viewPager.setCurrentItem(0);
	}

	/**
	 * Shared by play and the handler; clearing it ends the loop at the next message even if one is
	 * already queued.
	 */
	private boolean isRunning = true;

	/**
	 * Created while the activity is constructed on the main thread, so its messages run where the
	 * ViewPager may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message moves one page forward and schedules the next, forming a loop that ends
			// when isRunning is false or play(false) removes the pending message.
			if (isRunning) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};

	private void play(boolean flag) {
		isRunning = flag;
		if (isRunning) {
			handler.sendEmptyMessageDelayed(0, 3000);
		} else {
			// Removes any pending tick so no page change arrives after a pause.
			handler.removeMessages(0);
		}
	}

	/**
	 * Posts the car id and fills the screen from the JSON callback; the callback runs after
	 * onCreate has already called initView.
	 */
	private void getCarDetail(String carid){
		RequestParams params = new RequestParams();
		params.addParameter("carId",carid);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(this,"http://ios.mobile.carshop.example/index-getCar", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				int status = jsonObject.optInt("status");
				// Only status 0 is handled; any other status, like a failure, leaves the screen
				// unfilled.
				if (status==0) {
					JSONObject car = jsonObject.optJSONObject("response")
							.optJSONObject("car");
					// imgPath_Json is a comma-separated list of image addresses. Only the first
					// entry is checked, and if it lacks "http" it is replaced by a default image,
					// so the carousel always starts with a loadable address.
					String[] imgpaths = car.optString("imgPath_Json").split(",");
					if (imgpaths[0].indexOf("http") == -1)
						imgpaths[0] = "http://img.carshop.example/default.png";
					initImageWindow(imgpaths);
					carDetailName = (TextView)findViewById(R.id.car_detail_name);
					carDetailName.setText(car.optString("name"));
					carDetailIsStop = (TextView)findViewById(R.id.car_detail_is_stop);
					carDetailIsStop.setText(car.optString("isProductionStopped"));
					carDetailAnnouncedTime = (TextView)findViewById(R.id.cat_detail_announced_time);
					carDetailAnnouncedTime.setText(car.optString("timeToMarket"));
					carDetailMaintenancePeriod = (TextView)findViewById(R.id.car_detail_maintenance_period);
					carDetailMaintenancePeriod.setText(car.optString("mainTainInterval"));

					// Panel starts in hub view, using the same labels the hub button sets.
					frontHub = (TextView) findViewById(R.id.front_hub);
					frontHub.setText("前轮毂");
					fontJsize.setVisibility(View.VISIBLE);
					fontJsizeTitle = (TextView) findViewById(R.id.font_jsize_title);
					fontJsizeTitle.setText("SIZE*J ");
					fontJsizeValue = (TextView) findViewById(R.id.font_jsize_value);
					// SIZE*J joins tyre size and J width; for "17" and "7.5" this gives "17*7.5".
					fontJsizeValue.setText(car.optString("tyresize") + "*" + car.optString("j"));
					fontPcdTitle = (TextView) findViewById(R.id.font_pcd_title);
					fontPcdTitle.setText("PCD ");
					fontPcdValue = (TextView) findViewById(R.id.font_pcd_value);
					fontPcdValue.setText(car.optString("itemPcd"));
					fontEtTitle = (TextView) findViewById(R.id.font_et_title);
					fontEtTitle.setText("ET ");
					fontEtValue = (TextView) findViewById(R.id.font_et_value);
					fontEtValue.setText(car.optString("et"));
					fontCbTitle = (TextView) findViewById(R.id.font_cb_title);
					fontCbTitle.setText("CB ");
					fontCbValue = (TextView) findViewById(R.id.font_cb_value);
					fontCbValue.setText(car.optString("cb"));

					lastHub = (TextView) findViewById(R.id.last_hub);
					lastHub.setText("后轮毂");
					lastJsize.setVisibility(View.VISIBLE);
					lastJsizeTitle = (TextView) findViewById(R.id.last_jsize_title);
					lastJsizeTitle.setText("SIZE*J ");
					lastJsizeValue = (TextView) findViewById(R.id.last_jsize_value);
					lastJsizeValue.setText(car.optString("backTyresize") + "*" + car.optString("backJ"));
					lastPcdTitle = (TextView) findViewById(R.id.last_pcd_title);
					lastPcdTitle.setText("PCD ");
					lastPcdValue = (TextView) findViewById(R.id.last_pcd_value);
					lastPcdValue.setText(car.optString("backPcd"));
					lastEtTitle = (TextView) findViewById(R.id.last_et_title);
					lastEtTitle.setText("ET ");
					lastEtValue = (TextView) findViewById(R.id.last_et_value);
					lastEtValue.setText(car.optString("backEt"));
					lastCbTitle = (TextView) findViewById(R.id.last_cb_title);
					lastCbTitle.setText("CB ");
					lastCbValue = (TextView) findViewById(R.id.last_cb_value);
					lastCbValue.setText(car.optString("backCb"));

					// Caches the values so the toggle buttons can redisplay either view without a
					// new request.
					getHubOrTyre(car);

				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * org.json optString returns "" for a missing key, so every cached field is non-null once this
	 * has run.
	 */
	private void getHubOrTyre(JSONObject car ){
		fontpcdvalue = car.optString("itemPcd");
		fontetvalue =car.optString("et");
		fontcbvalue =car.optString("cb");
		// Built with the same formula as the initial display, so pressing the hub button
		// reproduces what the callback first showed.
		fontjsizevalue =car.optString("tyresize") + "*" + car.optString("j");
		lastjsizevalue =car.optString("backTyresize") + "*" + car.optString("backJ");
		lastpcdvalue = car.optString("backPcd");

		lastetvalue =car.optString("backEt");
		lastcbvalue = car.optString("backCb");

		treadWidth =car.optString("treadWidth");
		flatRatio =car.optString("flatRatio");
		// Same key as the front SIZE*J value, shown in the tyre view as the diameter.
		tyresize =car.optString("tyresize");
		backtreadwidth = car.optString("backTreadwidth");
		backflatratio =car.optString("backFlatratio");
		backtyresize = car.optString("backTyresize");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping autoplay removes the queued message, so the handler no longer moves the pager
		// of a destroyed activity.
		play(false);
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}
	}
}
