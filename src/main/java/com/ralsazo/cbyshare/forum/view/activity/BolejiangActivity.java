/*
 * Shows a paged list of award entries fetched from the forum server, with a header that links to a
 * search screen. onCreate builds the list and its adapter over the shared boleEntities list, wires
 * pull-to-refresh and load-more, then requests the first page. Each non-empty response appends
 * parsed entries to that list, notifies the adapter and advances page. Refresh resets page to 1,
 * so the next response clears the old entries first. stopListview ends the list's refresh or
 * load-more state after a response.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.BoleEntity;
import com.ralsazo.cbyshare.forum.view.adapter.BolejiangAdapter;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 伯乐奖
 */
public class BolejiangActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Next page number to request; starts at 1, rises by one after each non-empty page and is
	 * reset to 1 by pull-to-refresh.
	 */
	int page = 1;
	/**
	 * Backing list the adapter was built with; responses change it in place and then call
	 * notifyDataSetChanged instead of replacing it.
	 */
	ArrayList<BoleEntity> boleEntities = new ArrayList<BoleEntity>();
	
	BitmapUtils bitmapUtils;

	CustomListView lvBole;
	ProgressBar bar;
	BolejiangAdapter adapter;
	String text;
	String theme;
	/**
	 * Rules page link, overwritten on every successful response; the explanation view does nothing
	 * until it is non-empty.
	 */
	String ruleHtml;
	String boleGold;
	
	View headView;
	TextView tvSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bolejiang);
		setViews();
		setListeners();
		requestBolejiangData();
	}

	private void setViews() {
		bitmapUtils = new BitmapUtils(this);
		bar=(ProgressBar) findViewById(R.id.progressBar);
		lvBole=(CustomListView) findViewById(R.id.listView);
		lvBole.setDivider(new ColorDrawable(Color.WHITE));
		lvBole.setPullLoadEnable(true);
		lvBole.setDividerHeight(0);
		
		headView=View.inflate(this, R.layout.f_view_bolejiang_head,null);
		tvSearch=(TextView) headView.findViewById(R.id.tvSearch);
		lvBole.addHeaderView(headView);
		
		adapter=new BolejiangAdapter(BolejiangActivity.this, boleEntities);
		lvBole.setAdapter(adapter);
	}

	private void setListeners() {
		lvBole.setonListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				// With page back at 1, the response handler clears the old entries before adding
				// the fresh first page.
				page=1;
				requestBolejiangData();
			}

			@Override
			public void onLoadMore() {
				// Load-more reuses page as it stands, since it already points one past the last
				// page loaded.
				requestBolejiangData();
			}
		});
		tvSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BolejiangActivity.this,SearchBoleHoseActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Handles the return view by closing the screen, and the explanation view by opening
		// ruleHtml in a web view titled with the explanation label.
		if (v.getId() == R.id.ivReturn) {
			finish();
		}else if(v.getId()==R.id.tvShuoming){
			if(!TextUtils.isEmpty(ruleHtml)){
				Intent intent=new Intent(this, WebviewShowActivity.class);
				intent.putExtra("ShowLink", ruleHtml);
				intent.putExtra("Title", "说明");
				startActivity(intent);
			}
			
		}
	}

	

	private void requestBolejiangData() {
		HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
		RequestParams requestParams = new RequestParams();
		// Asks for page `page` of the configured activity for the current user, 20 entries per
		// page.
		requestParams.addParameter("aid", Const.activityid);
		requestParams.addParameter("p", page+"");
		requestParams.addParameter("uid", Tools.getId(this));
		requestParams.addParameter("size", "20");
		httpVolleyUtils.sendGETRequest(this, "http://forum.example/share/api/bole", requestParams,
				new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// The progress bar is hidden on every response, whatever its code.
						bar.setVisibility(View.GONE);
						if (jsonObject.optInt("code") == 200) {
							JSONObject jsonDetial = jsonObject.optJSONObject("detail");
							if (jsonDetial != null) {
								// Header fields are taken only from the first page; later pages
								// leave them as they were.
								if(page==1){
									boleGold=jsonDetial.optString("boleGold");
									theme=jsonDetial.optString("theme");
									text=jsonDetial.optString("text");
								}
								
								JSONObject jsonPage = jsonDetial.optJSONObject("page");
								ruleHtml=jsonDetial.optString("ruleHtml");

								if (jsonPage != null) {
									JSONArray listArray = jsonPage.optJSONArray("list");
									// A missing or empty list marks the end of data: load-more
									// ends in its no-data state and page is not advanced.
									if (listArray != null&&listArray.length()>0) {
										
										lvBole.setVisibility(View.VISIBLE);

										// Example: after pages 1 and 2 are loaded, page is 3; a
										// refresh sets it to 1, this clears all 40 entries, the
										// new 20 are added and page becomes 2.
										if (page == 1) {
											boleEntities.clear();
										}

										for (int i = 0; i < listArray.length(); i++) {
											JSONObject jsonBole = listArray.optJSONObject(i);
											BoleEntity boleEntity = new BoleEntity();
											boleEntity.setActivit_id(jsonBole.optString("activit_id"));
											boleEntity.setTitle(jsonBole.optString("title"));
											boleEntity.setS_id(jsonBole.optString("s_id"));
											boleEntity.setNickname(jsonBole.optString("nickname"));
											boleEntity.setId(jsonBole.optString("id"));
											boleEntity.setImage(jsonBole.optString("image"));
											boleEntity.setAvatar(jsonBole.optString("avatar"));
											boleEntity.setBole_count(jsonBole.optString("bole_count"));
											boleEntity.setOne_img(jsonBole.optString("one_img"));
											boleEntity.setAuthor_id(jsonBole.optString("author_id"));
											boleEntity.setBole_flag(jsonBole.optString("bole_flag"));
											boleEntities.add(boleEntity);
											stopListview(true, true);
										}
										adapter.notifyDataSetChanged();
										// Advanced only here, so an empty page is requested again
										// on the next load-more.
										page++;
									}else {
										stopListview(true, false);
									}
								}
							}
						} else {
							// A non-200 code marks the refresh as failed and shows the server's
							// description, or a generic failure message when it is empty.
							stopListview(false, true);
							if(TextUtils.isEmpty(jsonObject.optString("description"))){
								ToastCenterUtil.errorShowLong(BolejiangActivity.this, "请求数据失败");
							}else {
								ToastCenterUtil.errorShowLong(BolejiangActivity.this, jsonObject.optString("description"));
							}
							
						}
					}
					@Override
					public void onFailure() {
						bar.setVisibility(View.GONE);
						stopListview(false, true);
					}
				});
	}
	
	/**
	 * isSucess is handed to stopRefresh, and isHaveData picks between a normal load-more stop and
	 * the no-data stop; the refresh time is stamped either way.
	 */
	private void stopListview(boolean isSucess,boolean isHaveData) {
		lvBole.stopRefresh(isSucess);
		lvBole.setRefreshTime(Tools.getCurrentTime());
		if (isHaveData) {
			lvBole.stopLoadMore();
		} else {
			lvBole.stopLoadMoreNoData();
		}
	}
}
