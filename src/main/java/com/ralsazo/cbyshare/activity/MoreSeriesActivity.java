/*
 * Shows a paged list of car series that fit the product whose id comes from the intent's "id"
 * extra. Each getMoreSeries call posts that id as "pid" along with the current page. A status-0
 * reply is parsed into CarSeries objects and appended to alout, the list behind the adapter. Any
 * other status marks the footer as fully loaded. Another page is asked for either by tapping the
 * footer or when the list comes to rest after its last row was visible. Both paths increment page
 * first, and a failed request decrements it so that the same page is asked for again.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.CarSeriesOutAdapter;
import com.ralsazo.cbyshare.model.CarSeries;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreSeriesActivity extends BaseActivity {
	ImageView image_back;
	TextView tv_empty_detail, title_muddle_text, load;
	ListView lv_more_series;
	String id, series;

	/**
	 * Set from the last status-0 reply: true when the response array's text form is non-empty.
	 */
	boolean hasCars;
	/**
	 * Starts at 1 for the first request. It is incremented before each follow-up request and
	 * rolled back in onFailure.
	 */
	int page = 1;// 要传向后台的page参数
	List<Map<String, String>> cars = new ArrayList<Map<String, String>>();
	/**
	 * Backing list for csoa. Pages are only appended, so each new page appears below the earlier
	 * ones.
	 */
	ArrayList<CarSeries> alout = new ArrayList<CarSeries>();
	CarSeriesOutAdapter csoa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_series_activity);

		lv_more_series = (ListView) this.findViewById(R.id.lv_more_series);
		View footer = LayoutInflater.from(this).inflate(R.layout.my_footer,
				null);
		// The footer is added before setAdapter below, which older platform versions require for
		// footer views.
		lv_more_series.addFooterView(footer);

		load = (TextView) footer.findViewById(R.id.tv_footer);
		load.setText("点击加载更多");
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is advanced before the request; onFailure undoes this if the request
				// fails.
				page++;
				getMoreSeries(id);
			}

		});

		image_back = (ImageView) findViewById(R.id.image_back);

		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_empty_detail = (TextView) findViewById(R.id.tv_empty_detail);
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("适配车系");

		lv_more_series.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Latched true by onScroll when the last item, the footer included, is on screen, and
			// cleared once a load starts.
			boolean isLastRow = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: 10 rows plus the footer give 11 items; first visible 5 plus 6 visible
				// equals 11, so the end is reached. The > 0 check keeps an empty list (0 + 0 == 0)
				// from counting.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						&& totalItemCount > 0) {
					isLastRow = true;
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Waiting for the idle state gives one request per scroll that ends at the bottom,
				// not one per onScroll callback. Making the footer unclickable stops a tap from
				// adding a second request.
				if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					load.setText("正在加载数据...");
					load.setClickable(false);
					page++;
					getMoreSeries(id);
					isLastRow = false;
				}

			}
		});

		csoa = new CarSeriesOutAdapter(this, alout);
		lv_more_series.setAdapter(csoa);

		Intent intent = getIntent();
		// This local shadows the field; copying it into this.id lets both listeners, which read
		// the field, reuse it.
		String id = intent.getStringExtra("id");
		this.id = id;
		getMoreSeries(id);

	}

	public void getMoreSeries(String pid) {
		RequestParams params = new RequestParams();
		params.addParameter("pid", pid);
		params.addParameter("page", "" + page);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(getApplicationContext(),
				"http://ios.mobile.shop.example/appNewDetail/AppNewDetail!showAllAdaptProductByProId",
				params, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						Log.i("mycarsseries", jsonObject.toString());

						int status = jsonObject.optInt("status");

						if (status == 0) {
							JSONArray jacars = jsonObject
									.optJSONArray("response");
							// For an empty array the text is "[]", which is not empty, so that
							// case also sets hasCars and runs the loop zero times.
							series = jacars.toString();
							Log.i("mycarsseries", series);
							if (!TextUtils.isEmpty(series)) {
								hasCars = true;

								// For each entry, "carName" becomes the series name and the "name"
								// of every item in "carNameList" goes into the inner list.
								for (int i = 0; i < jacars.length(); i++) {
									JSONObject jo = jacars.optJSONObject(i);
									String s_name = jo.optString("carName");
									JSONArray jacar = jo
											.optJSONArray("carNameList");
									ArrayList<String> alin = new ArrayList<String>();
									for (int j = 0; j < jacar.length(); j++) {
										JSONObject job = jacar.optJSONObject(j);
										String c_name = job.optString("name");
										alin.add(c_name);
									}
									CarSeries cs = new CarSeries(s_name, alin);
									alout.add(cs);

								}
								// The adapter is notified once, after the whole page is appended,
								// so the list refreshes a single time per page.
								csoa.notifyDataSetChanged();
							} else {
								hasCars = false;
							}

						} else {
							// A non-zero status is treated as the end of the data. The footer says
							// everything is loaded and stays unclickable, and the return skips the
							// reset below.
							load.setText("已加载全部数据");
							load.setClickable(false);
							return;
						}
						load.setText("点击加载更多");
						load.setClickable(true);
						
					}

					@Override
					public void onFailure() {
						// Rolls page back so that the next tap or scroll asks for the same page
						// again.
						page--;
						load.setText("点击加载更多");
						load.setClickable(true);
					}
				});

	}

	/**
	 * The public onClick(View) signature lets a layout click attribute target this method; it only
	 * closes the screen.
	 */
	public void onClick(View v) {

		finish();
	}

}
