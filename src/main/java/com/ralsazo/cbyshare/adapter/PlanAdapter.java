/*
 * Renders each ProPlan as one row showing its description, its start and expiry dates, and its
 * seller. Recycled rows are reused and refilled.
 */
package com.ralsazo.cbyshare.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.model.ProPlan;

import java.util.ArrayList;

/**
 * Promotion plans of the SubPlanActivity sheet: description, period and seller of each plan.
 */
public class PlanAdapter extends ArrayAdapter<ProPlan> {

	public PlanAdapter(Activity context, ArrayList<ProPlan> list) {
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No view holder is kept, so every call looks up the three TextViews again.
			convertView = View.inflate(getContext(), R.layout.item_plan, null);
		}
		ProPlan plan = getItem(position);
		((TextView) convertView.findViewById(R.id.plan_description)).setText(plan.getDescription());
		((TextView) convertView.findViewById(R.id.plan_duration)).setText(plan.getStartDate() + "至" + plan.getExpireDate());
		((TextView) convertView.findViewById(R.id.plan_seller)).setText(plan.getSellerName());
		return convertView;
	}
}
