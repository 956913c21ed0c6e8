/*
 * Shows a list of stores received as a JSON string in the "stores" extra and returns the index of
 * the tapped row to the caller. onCreate binds the views, attaches the row listener, parses the
 * extra and reads the "isLocal" flag, then showData chooses between the list and the no-data text.
 * The inner adapter reads the activity's isLocal field at draw time to decide whether a row's
 * fields sit on the array element itself or on its nested "oneInstallStore" object. The result
 * Intent carries only "position", so the caller must map it back to its own copy of the list.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresListActivity extends BaseActivity implements View.OnClickListener{

	ListView		lvStrores;
	TextView 		tvNoData;
	private StoreAdapter 		adapter;
	/**
	 * Holds the parsed "stores" extra; it stays null when parsing fails, and showData treats that
	 * the same as an empty list.
	 */
	private JSONArray 	storeList;
	/**
	 * When false, each array element is a wrapper whose store fields sit under "oneInstallStore";
	 * when true, the element is the store itself.
	 */
	private boolean isLocal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stores_list);
		
		initViews();
		setListeners();
		try {
			// A string that is not a valid JSON array lands in the catch block, so storeList stays
			// null and the no-data text is shown.
			storeList = new JSONArray(getIntent().getStringExtra("stores"));
		} catch (JSONException e) {
			storeList = null;
			e.printStackTrace();
		}
		// This must be set before the adapter draws rows, because getView reads it for every row;
		// a missing extra defaults to false, which selects the nested "oneInstallStore" shape.
		isLocal =getIntent().getBooleanExtra("isLocal", false);
		showData();
		
	}
	
	private void initViews() {
		((TextView)findViewById(R.id.title_muddle_text)).setText("附近安装门店");
		lvStrores  	=(ListView)	findViewById(R.id.lvStrores);
		tvNoData 	=(TextView)	findViewById(R.id.tvNoData);
	}
	
	private void setListeners() {
		lvStrores.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// The list has no header rows, so position is the index into the same JSON array
				// the caller sent in "stores".
				i.putExtra("position", position);
				setResult(RESULT_OK,i);
				finish();	
			}
		});
	}
	
	private void showData() {
		// Both a null list (failed parse) and a zero-length list take the else branch, which hides
		// the list and shows tvNoData instead.
		if(storeList!=null&&storeList.length()>0){
			lvStrores.setVisibility(View.VISIBLE);
			tvNoData.setVisibility(View.GONE);
			adapter  = new StoreAdapter(storeList);
			lvStrores.setAdapter(adapter);
		}else{
			lvStrores.setVisibility(View.GONE);
			tvNoData.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Draws one row per element of the JSON array it holds, using the isLocal flag of the
	 * enclosing activity.
	 */
	class StoreAdapter extends BaseAdapter{
		
		JSONArray stores;
		
		public StoreAdapter(JSONArray stores) {
			super();
			this.stores = stores;
		}

		@Override
		public int getCount() {
			return stores.length();
		}

		@Override
		public Object getItem(int position) {
			// optJSONObject returns null instead of throwing when the index is out of range or the
			// entry is not an object.
			return stores.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the index, which matches the "position" value returned by the
			// item listener.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when the list has no recycled view to reuse; the
			// ViewHolder stored in its tag saves repeating the findViewById lookups when the view
			// is recycled.
			if(convertView==null){
				viewHolder  =new ViewHolder();
				convertView = View.inflate(StoresListActivity.this, R.layout.view_adapter_store_list,null);
				viewHolder.tvStoreName  		=(TextView)  convertView.findViewById(R.id.tvStoreName);
				viewHolder.tvStoreDistance  	=(TextView)  convertView.findViewById(R.id.tvStoreDistance);
				viewHolder.tvPosition  			=(TextView)  convertView.findViewById(R.id.tvPosition);
				viewHolder.tvPhone  			=(TextView)  convertView.findViewById(R.id.tvPhone);
				viewHolder.rbStoreStar			=(RatingBar) convertView.findViewById(R.id.rbStoreStar);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			JSONObject object;
			// This branch uses the same shape rule as the isLocal field: local data is flat, and
			// other data wraps each store in "oneInstallStore".
			if(isLocal){
				object = stores.optJSONObject(position);
			}else{
				object = stores.optJSONObject(position).optJSONObject("oneInstallStore");
			}
			viewHolder.tvStoreName.setText(object.optString("storeName"));
			viewHolder.tvStoreDistance.setText(object.optString("distanceDesc"));
			viewHolder.tvPosition.setText(object.optString("storeAddr"));
			viewHolder.tvPhone.setText(object.optString("storePhone"));
			// When "star" is absent the bar shows a full 5.0. Otherwise optLong drops any
			// fraction, so a star value of 4.5 is drawn as 4.
			if(object.has("star")){
				viewHolder.rbStoreStar.setRating(object.optLong("star"));
			}else{
				viewHolder.rbStoreStar.setRating(5.0f);
			}
			
			return convertView;
		}

		class ViewHolder{
			 TextView 	tvStoreName;
			 TextView 	tvStoreDistance;
			 TextView 	tvPosition;
			 TextView 	tvPhone;
			 RatingBar rbStoreStar;
		}
	}

}
