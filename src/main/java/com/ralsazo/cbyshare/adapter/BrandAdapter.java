package com.ralsazo.cbyshare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.BrandModel;
import com.ralsazo.cbyshare.util.VolleyUtil;

import java.util.List;

/**
 * Car brands of SelectCarTypeActivity, sorted by first letter: a letter header on the first brand
 * of each letter, the logo and the name; the chosen brand is highlighted. The side bar jumps
 * through getPositionForSection.
 */
public class BrandAdapter extends ArrayAdapter<BrandModel> {

	private List<BrandModel> list;
	/**
	 * Index of the highlighted row. A value matching no row, such as -1, highlights nothing.
	 */
	private int selectedPosition;

	public BrandAdapter(List<BrandModel> list, Context context, int selectedPosition) {
		super(context, 0, list);
		this.list = list;
		this.selectedPosition = selectedPosition;
	}

	public void changeSelected(int position) {
		// Redraws only when the selection actually changes.
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_brand, null);
			holder = new ViewHolder();
			holder.letter = (TextView) convertView.findViewById(R.id.brand_letter);
			holder.logo = (ImageView) convertView.findViewById(R.id.brand_logo);
			holder.name = (TextView) convertView.findViewById(R.id.brand_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BrandModel brand = list.get(position);
		// The letter shows only above the first brand of its section.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(brand.getFirstLitter());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(brand.getImgpath(), holder.logo, VolleyUtil.options);
		holder.name.setText(brand.getBname());
		// The chosen brand gets a light orange background and every other row white, so recycled
		// rows lose an old highlight.
		holder.name.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFE8D1") : Color.WHITE);
		return convertView;
	}

	/**
	 * First row whose letter is sectionChar, or -1 when no brand starts with it.
	 */
	public int getPositionForSection(int sectionChar) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getFirstLitter().charAt(0) == sectionChar) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The section is the character code of the first letter: "B" gives 66.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getFirstLitter().charAt(0);
	}

	private class ViewHolder {
		TextView letter;
		ImageView logo;
		TextView name;
	}
}
