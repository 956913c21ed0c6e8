/*
 * Renders each MySubService as one row with its name and its price after "¥". Recycled rows are
 * refilled rather than inflated again.
 */
package com.ralsazo.cbyshare.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.MySubService;

import java.util.ArrayList;

/**
 * Add-on services of the SubServiceViewActivity sheet (installation and the like): name and price.
 */
public class ServiceAdapter extends ArrayAdapter<MySubService> {

	public ServiceAdapter(Activity context, ArrayList<MySubService> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_service, null);
		}
		MySubService service = getItem(position);
		((TextView) convertView.findViewById(R.id.service_name)).setText(service.getName());
		((TextView) convertView.findViewById(R.id.service_price)).setText("¥" + service.getPrice());
		return convertView;
	}
}
