/*
 * Shows a paged ranking of forum users, with pull-to-refresh and load-more, and opens a profile
 * for the user tapped. Refresh resets page to 1, while load-more reuses page's current value.
 * requestData sends page as the p query parameter; a 200 reply advances it and either replaces or
 * extends the shared rankingJifenList that the inner adapter draws from. stopListview closes the
 * refresh and load-more indicators after every reply.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.RankingJifen;
import com.ralsazo.cbyshare.forum.view.custom.CustomListView;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.process.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyForumUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingJifenActivity extends BaseActivity {

	// 自定义ListView列表
	CustomListView lvRankingJifen;
	// ListView列表进度条
	ProgressBar bar;
	// ListView列表适配器
	RankingJifenAdapter adapter;
	// 列表数据
	private ArrayList<RankingJifen> rankingJifenList = new ArrayList<RankingJifen>();
	// 当前页数，默认从1开始
	private int page = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_jifen);
		setViews();
		setListeners();
		adapter = new RankingJifenAdapter();
		lvRankingJifen.setDivider(new ColorDrawable(Color.GRAY));
		lvRankingJifen.setPullLoadEnable(true);
		lvRankingJifen.setDividerHeight(1);
		lvRankingJifen.setAdapter(adapter);
		requestData();

	}

	private void setViews() {
		bar = (ProgressBar) findViewById(R.id.progressBar);
		// The progress bar shows and the list is GONE until the first reply, whether success or
		// failure, makes the list visible.
		bar.setVisibility(View.VISIBLE);
		lvRankingJifen = (CustomListView) findViewById(R.id.lvRankingJifen);
		lvRankingJifen.setVisibility(View.GONE);
	}

	private void setListeners() {
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RankingJifenActivity.this.finish();
			}
		});

		lvRankingJifen.setonListViewListener(new CustomListView.CustomListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 makes the reply's isFirstPage true, so the list is replaced
				// rather than appended to.
				page = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				// Sends the current page, which the previous 200 reply already advanced past the
				// last page loaded.
				requestData();
			}
		});
		lvRankingJifen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RankingJifen rankingJifen = (RankingJifen) parent.getAdapter()
						.getItem(position);
				if (rankingJifen != null) {
					Intent intent;
					// When the tapped id equals the logged-in id from Tools.getId,
					// MySelfInfoActivity opens. Otherwise UserInfoActivity opens with the tapped
					// id as the "id" extra.
					if (rankingJifen.getId().equals(
							Tools.getId(RankingJifenActivity.this))) {
						intent = new Intent(RankingJifenActivity.this,
								MySelfInfoActivity.class);
					} else {
						intent = new Intent(RankingJifenActivity.this,
								UserInfoActivity.class);
						intent.putExtra("id", rankingJifen.getId());
					}
					startActivity(intent);
				}
			}
		});
	}

	private void requestData() {
		HttpVolleyForumUtils httpVolleyUtils = new HttpVolleyForumUtils();
		RequestParams params = new RequestParams();
		// The token is added only when Tools.getToken returns a non-empty value; without it the
		// body is empty and only the page is sent, in the URL.
		if (!TextUtils.isEmpty(Tools.getToken(this))) {
			params.addParameter("token", Tools.getToken(this));
		}
		httpVolleyUtils.sendPostRequest(this, "https://bbs.forumhost.example/share/api/user/rankingList"
				+ "?p=" + page, params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (jsonObject.optInt("code") == 200) {
					JSONObject detail = jsonObject.optJSONObject("detail");
					JSONArray listJsonArray = detail.optJSONArray("list");
					// 第一页的数据替换旧列表
					boolean isFirstPage = page == 1;
					// isFirstPage is captured before the increment. Page advances on every 200
					// reply, even one with an empty list: the first load asks for p=1, the next
					// load-more asks for p=2, and after that p=3.
					page++;
					bar.setVisibility(View.GONE);
					lvRankingJifen.setVisibility(View.VISIBLE);
					// An empty or missing list keeps the current rows and puts the footer in its
					// no-data state, so a refresh that returns nothing keeps the old ranking.
					if (listJsonArray != null && listJsonArray.length() > 0) {
						if (isFirstPage) {
							rankingJifenList.clear();
						}
						for (int i = 0; i < listJsonArray.length(); i++) {
							RankingJifen rankingJifen = new RankingJifen();
							JSONObject object = listJsonArray.optJSONObject(i);
							rankingJifen
									.setAvatar(object.optString("avatar"));
							rankingJifen.setId(object.optString("id"));
							rankingJifen
									.setNickname(object.optString("nickname"));
							rankingJifen.setRangeNum(object.optInt("rangeNum"));
							rankingJifen.setScore(object.optInt("score"));
							rankingJifen.setUsername(object
									.optString("username"));
							rankingJifen.setGold(object.optInt("gold"));
							rankingJifenList.add(rankingJifen);
						}
						adapter.notifyDataSetChanged();
						stopListview(true, true);
					} else {
						stopListview(true, false);
					}
				} else {
					// A non-200 reply ends the refresh as failed but keeps load-more available. It
					// then toasts the server's description, or a fixed failure message when the
					// description is empty or missing.
					bar.setVisibility(View.GONE);
					lvRankingJifen.setVisibility(View.VISIBLE);
					stopListview(false, true);
					if (TextUtils.isEmpty(jsonObject.optString("description"))) {
						ToastCenterUtil.errorShowLong(RankingJifenActivity.this,
								"请求数据失败");
					} else {
						ToastCenterUtil.errorShowLong(RankingJifenActivity.this,
								jsonObject.optString("description"));
					}
				}
			}

			@Override
			public void onFailure() {
				// A network failure shows no toast and leaves page unchanged, so the next
				// load-more asks for the same page again.
				bar.setVisibility(View.INVISIBLE);
				lvRankingJifen.setVisibility(View.VISIBLE);
				stopListview(false, true);
			}
		});

	}

	/**
	 * 停止刷新
	 * 
	 * @param isSucess
	 *            是否成功
	 * @param isHaveData
	 *            是否有数据
	 */
	private void stopListview(boolean isSucess, boolean isHaveData) {
		// Ends the refresh header with the success flag and stamps it with Tools.getCurrentTime.
		// The footer then either allows more loading or shows that no more data remains.
		lvRankingJifen.stopRefresh(isSucess);
		lvRankingJifen.setRefreshTime(Tools.getCurrentTime());
		if (isHaveData) {
			lvRankingJifen.stopLoadMore();
		} else {
			lvRankingJifen.stopLoadMoreNoData();
		}
	}

	private class RankingJifenAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rankingJifenList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankingJifenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(RankingJifenActivity.this,
						R.layout.f_item_ranking_jifen, null);
				holder = new ViewHolder();
				holder.ivJiangpai = (ImageView) convertView
						.findViewById(R.id.ivJiangpai);
				holder.tvRankingJifen = (TextView) convertView
						.findViewById(R.id.tvRankingJifen);
				holder.tvJifen = (TextView) convertView
						.findViewById(R.id.tvJifen);
				holder.tvNickname = (TextView) convertView
						.findViewById(R.id.tvNickname);
				holder.civAvatar = (CircleImageView) convertView
						.findViewById(R.id.civAvatar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RankingJifen rankingJifen = rankingJifenList.get(position);
			// Ranks of 3 or below show a medal image and hide the number. Rank 1 and rank 2 each
			// get their own image, and every other rank in this branch, including 0 from a missing
			// rangeNum, gets the third image. Rank 5, for example, shows the text "5" instead.
			if (rankingJifen.getRangeNum() <= 3) {
				holder.ivJiangpai.setVisibility(View.VISIBLE);
				holder.tvRankingJifen.setVisibility(View.INVISIBLE);
				if (rankingJifen.getRangeNum() == 1) {
					holder.ivJiangpai.setImageResource(R.mipmap.first_jin);
				} else if (rankingJifen.getRangeNum() == 2) {
					holder.ivJiangpai.setImageResource(R.mipmap.second_yin);
				} else {
					holder.ivJiangpai.setImageResource(R.mipmap.third_tong);
				}
			} else {
				holder.ivJiangpai.setVisibility(View.INVISIBLE);
				holder.tvRankingJifen.setVisibility(View.VISIBLE);
				holder.tvRankingJifen.setText(rankingJifen.getRangeNum() + "");
			}
			// The avatar URL loads through the image loader from RequestManager.
			holder.civAvatar.setImageUrl(rankingJifen.getAvatar(),
					RequestManager.getImageLoader());
			holder.tvNickname.setText(rankingJifen.getNickname());
			// The points column shows the gold value.
			holder.tvJifen.setText(rankingJifen.getGold() + "");
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView ivJiangpai;
		TextView tvRankingJifen;
		TextView tvJifen;
		TextView tvNickname;
		CircleImageView civAvatar;
	}
}
