/*
 * Fetches the list of ended forum activities and shows it, opening a detail screen for the row the
 * user taps. onCreate finds the views in a loading state, attaches an adapter to the still-empty
 * list, and then sends one GET request. The request callback refills the shared pastActivities
 * list, which the inner adapter reads on every redraw. It then switches visibility between the
 * list, the no-data image and the progress bar.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.module.PastActivity;
import com.ralsazo.request.HttpVolleyForumUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 往期活动
 */
public class PastActivitiesActivity extends BaseActivity implements View.OnClickListener{
 
	//ListView列表
	ListView lvPastActivities;
	//ListView适配器
	PastActivitesAdapter adapter;
	//往期活动列表
	ArrayList<PastActivity> pastActivities= new ArrayList<PastActivity>();
	//无数据图片、进度条
	ImageView ivNodata;
	ProgressBar bar;
	/**
	 * Loads each row's app_img URL into its image view. It is created before requestData, and the
	 * list stays empty until a reply fills it, so no row is drawn before it exists.
	 */
	BitmapUtils bitmapUtils;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_past_activities);
		setViews();
		setListeners();
		adapter=new PastActivitesAdapter();
		lvPastActivities.setAdapter(adapter);
		bitmapUtils=new BitmapUtils(this);
		requestData();
	}

	/**
	 * Closes the screen only when the clicked view has the ivReturn id; clicks from any other view
	 * are ignored.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.ivReturn){
			this.finish();
		}
	}

	/**
	 * Only the progress bar starts visible, until requestData's callback chooses between the list
	 * and the no-data image.
	 */
	private void setViews() {
		lvPastActivities=(ListView) findViewById(R.id.lvPastActivities);
		bar=(ProgressBar) findViewById(R.id.progressBar);
		ivNodata=(ImageView) findViewById(R.id.ivNoData);
		lvPastActivities.setVisibility(View.INVISIBLE);
		ivNodata.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
	}
	
	private void setListeners() {
		lvPastActivities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(PastActivitiesActivity.this,ShowPastActivityActivity.class);
				// The item is read back through the parent's adapter at the tapped position. Its
				// theme and id are sent as the "title" and "activtyId" extras, so the receiving
				// screen must read exactly these key strings.
				PastActivity pa =(PastActivity) parent.getAdapter().getItem(position);
				intent.putExtra("title", pa.getTheme());
				intent.putExtra("activtyId", pa.getId());
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * 请求数据
	 */
	private void requestData() {
		HttpVolleyForumUtils httpVolleyUtils=new HttpVolleyForumUtils();
		// The GET carries no parameters, and the callback reports the result through onSuccess or
		// onFailure.
		httpVolleyUtils.sendGETRequest(this, "http://bbs.forumhost.example/share/api/activity/getEndedActivitives", null, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Any code other than 200 is handled like a network failure and shows the no-data
				// image. A missing code also lands here, because optInt turns it into 0.
				if (jsonObject.optInt("code")!=200) {
					onFailure();
					return;
				}
				if (jsonObject.optInt("code")==200) {
					JSONArray detialArray=jsonObject.optJSONArray("detail");
					// A missing or empty detail array shows the no-data image and leaves the old
					// rows untouched. Only a non-empty array clears and refills the list, so old
					// and new rows are never mixed.
					if (detialArray!=null&&detialArray.length()>0) {
						pastActivities.clear();
						for (int i = 0; i < detialArray.length(); i++) {
							JSONObject object=detialArray.optJSONObject(i);
							PastActivity pastActivity=new PastActivity();
							// optString returns "" for a missing key, so every field is a non-null
							// string even when the server leaves it out.
							pastActivity.setId(object.optString("id"));
							pastActivity.setTheme_img(object.optString("theme_img"));
							pastActivity.setTheme(object.optString("theme"));
							pastActivity.setStatus(object.optString("status"));
							pastActivity.setStart_time(object.optString("start_time"));
							pastActivity.setEnd_time(object.optString("end_time"));
							pastActivity.setApp_img(object.optString("app_img"));
							pastActivities.add(pastActivity);
						}
						bar.setVisibility(View.INVISIBLE);
						lvPastActivities.setVisibility(View.VISIBLE);
						ivNodata.setVisibility(View.INVISIBLE);
						adapter.notifyDataSetChanged();
					}else {
						bar.setVisibility(View.INVISIBLE);
						lvPastActivities.setVisibility(View.INVISIBLE);
						ivNodata.setVisibility(View.VISIBLE);
					}	
				}
				
			}
			
			@Override
			public void onFailure() {
				bar.setVisibility(View.INVISIBLE);
				lvPastActivities.setVisibility(View.INVISIBLE);
				ivNodata.setVisibility(View.VISIBLE);
			}
		});
		
	}
	

	private class PastActivitesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pastActivities.size();
		}

		@Override
		public Object getItem(int position) {
			return pastActivities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A row view is inflated and its children cached in a ViewHolder tag only once;
			// recycled views reuse the tagged holder.
			if (convertView==null) {
				convertView=View.inflate(PastActivitiesActivity.this, R.layout.f_item_pastactivity, null);
				holder=new ViewHolder();
				holder.tvTitleActivity=(TextView) convertView.findViewById(R.id.tvTitleActivity);
				holder.tvStatus=(TextView) convertView.findViewById(R.id.tvStatus);
				holder.tvDate=(TextView) convertView.findViewById(R.id.tvDate);
				holder.ivYinyan=(ImageView) convertView.findViewById(R.id.ivYinyan);
				convertView.setTag(holder);
			}else {
				holder=(ViewHolder) convertView.getTag();
			}
			PastActivity  pastActivity=pastActivities.get(position);
			bitmapUtils.display(holder.ivYinyan, pastActivity.getApp_img());
			holder.tvTitleActivity.setText(pastActivity.getTheme());
			// Builds the date line as the label, the start time, a dash and the end time, with no
			// spaces added between them.
			holder.tvDate.setText("活动时间"+pastActivity.getStart_time()+"——"+pastActivity.getEnd_time());
			// A status of "end" in any letter case shows the gray ended badge. Every other value,
			// including "" from a missing field, shows the blue in-progress badge.
			if (pastActivity.getStatus().equalsIgnoreCase("end")) {
				holder.tvStatus.setText("已结束");
				holder.tvStatus.setBackgroundResource(R.drawable.gray_textbox);
			}else {
				holder.tvStatus.setText("进行中");
				holder.tvStatus.setBackgroundResource(R.drawable.blue_textbox);
			}		
			return convertView;
		}	
	}
	private class ViewHolder {
		ImageView ivYinyan;
		TextView tvTitleActivity;
		TextView tvDate;
		TextView tvStatus;
	}
}
