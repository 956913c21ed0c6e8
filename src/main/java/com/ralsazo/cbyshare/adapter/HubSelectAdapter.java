/*
 * Fills grid cells from JSONObjects with a title, color, PCD, banner, CB with inventory, a price
 * and an image. Tapping a cell opens DetailPageActivity with the item's "id" as "childItemId".
 * There is no ViewHolder: every bind looks up each subview by id and rewrites it. The only state
 * kept on a view is the tag saved at inflation.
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

public class HubSelectAdapter extends BaseAdapter {
	private Context context;
	private List<JSONObject> list;

	public HubSelectAdapter(Context context, List<JSONObject> list) {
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
		// All text, images and the click listener are set for every call, so a recycled view
		// shows the data of the item at this position.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_hub_select_gridview, null);
			TextView default_color = (TextView) view
					.findViewById(R.id.hub_select_show_color);
			// At inflation, the color text that comes with the layout is saved as the TextView's
			// tag. That default is what gets restored for items without a color.
			default_color.setTag(default_color.getText());
		}
			TextView show_title = (TextView) view
					.findViewById(R.id.hub_select_show_title);
			show_title.setText(childItems.optString("title"));

			TextView show_color = (TextView) view
					.findViewById(R.id.hub_select_show_color);
			// optString returns an empty string rather than null for a missing key, so in practice
			// the empty check decides. A color "red" shows a fixed label plus "red"; a missing
			// color shows the saved layout default.
			if (childItems.optString("color") != null
					&& !"".equals(childItems.optString("color"))) {
				show_color.setText("颜色:" + childItems.optString("color"));
			} else {
				// The tag is written only at inflation, so a recycled cell still holds the
				// layout's original text, not a previous item's color.
				show_color.setText((CharSequence) show_color.getTag());
			}

			TextView show_pcd_title = (TextView) view
					.findViewById(R.id.hub_select_show_pcd_title);
			show_pcd_title.setText("PCD:");

			TextView show_pcd = (TextView) view
					.findViewById(R.id.hub_select_show_pcd);
			show_pcd.setText(childItems.optString("pcd"));

			TextView show_et_title = (TextView) view
					.findViewById(R.id.hub_select_show_et_title);
			show_et_title.setText("幅数：");

			TextView show_et = (TextView) view
					.findViewById(R.id.hub_select_show_et);
			show_et.setText(childItems.optString("banner"));

			TextView show_cb_title = (TextView) view
					.findViewById(R.id.hub_select_show_cb_title);
			// The title and the value text each have two lines, so CB and inventory amount line up
			// as a pair.
			show_cb_title.setText("CB:" + "\n"+"库存:");

			TextView show_cb = (TextView) view
					.findViewById(R.id.hub_select_show_cb);
			show_cb.setText(childItems.optString("cb") + "\n"
					+ childItems.optString("inventoryAmount"));

			TextView show_price = (TextView) view
					.findViewById(R.id.hub_select_show_price);
			show_price.setText(childItems.optString("price"));

			ImageView hub_select_show_pic = (ImageView) view
					.findViewById(R.id.hub_select_show_pic);
			LinearLayout select = (LinearLayout) view
					.findViewById(R.id.id_select);
			// Each bind replaces the cell's click listener with one that captures this position's
			// JSON, so a recycled cell opens the right item.
			select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DetailPageActivity.class);
					intent.putExtra("childItemId", childItems.optString("id"));
					context.startActivity(intent);
				}
			});

			// The image request runs after all the text is set, using the shared
			// VolleyUtil.options.
			ImageLoader.getInstance().displayImage(
					childItems.optString("colorImage"), hub_select_show_pic,
					VolleyUtil.options);
		return view;
	}

}
