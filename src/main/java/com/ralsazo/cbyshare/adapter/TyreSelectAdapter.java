/*
 * Fills grid cells for tyre items held as JSONObjects. Each field is written under a label set in
 * code, and the colorImage URL is loaded into the cell's picture through the shared ImageLoader
 * with VolleyUtil.options. Tapping a cell opens DetailPageActivity with the item's id. No view
 * holder is kept, so every bind looks up each child view again.
 */
package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.DetailPageActivity;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class TyreSelectAdapter extends BaseAdapter{
	
	private List<JSONObject>  list;	
	private Context context;
	
	public TyreSelectAdapter(Context context, List<JSONObject> list) {
		this.context = context;
		this.list = list;		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		final JSONObject childItems = list.get(position);		
		// A recycled cell is reused as it is, but every text, listener and image below is set
		// again, so nothing from its previous item stays visible.
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.layout_hub_select_gridview, null);
		}
			
			TextView title = (TextView) view.findViewById(R.id.hub_select_show_title);
			// optString returns an empty string for a missing key, so an absent field shows blank
			// text instead of throwing.
			title.setText(childItems.optString("title"));
			
			TextView color = (TextView) view.findViewById(R.id.hub_select_show_color);
			color.setText("颜色:"+childItems.optString("color"));
			
			// This layout's pcd, et and cb slots are relabeled here to hold tread width, flat
			// ratio, and diameter with inventory.
			TextView pcd_title = (TextView) view.findViewById(R.id.hub_select_show_pcd_title);
			pcd_title.setText("胎面宽:");
			TextView pcd = (TextView) view.findViewById(R.id.hub_select_show_pcd);
			pcd.setText(childItems.optString("treadWidth"));
			
			TextView et_title = (TextView) view.findViewById(R.id.hub_select_show_et_title);
			et_title.setText("扁平比:");
			TextView et = (TextView) view.findViewById(R.id.hub_select_show_et);
			et.setText(childItems.optString("flatRatio"));
			
			TextView cb_title = (TextView) view.findViewById(R.id.hub_select_show_cb_title);
			// The two labels share one view, split by a newline, and line up with the size and
			// inventoryAmount values joined the same way below. For example, size 17 and inventory
			// 4 show as 17 above 4.
			cb_title.setText("直径:"+"\n"+"库存:");
			TextView cb = (TextView) view.findViewById(R.id.hub_select_show_cb);
			cb.setText(childItems.optString("size")+"\n"+childItems.optString("inventoryAmount"));
			
			TextView price = (TextView) view.findViewById(R.id.hub_select_show_price);
			price.setText(childItems.optString("price"));
			
			ImageView hub_select_show_pic = (ImageView) view.findViewById(R.id.hub_select_show_pic);
			
			LinearLayout select = (LinearLayout) view.findViewById(R.id.id_select);
			select.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DetailPageActivity.class);
					// The id is passed as a String extra, which is empty if the item has no id.
					intent.putExtra("childItemId", childItems.optString("id"));
					context.startActivity(intent);
				}
			});
			
			ImageLoader.getInstance().displayImage(childItems.optString("colorImage"), hub_select_show_pic,VolleyUtil.options);
		
		return view;
	}

		
}
