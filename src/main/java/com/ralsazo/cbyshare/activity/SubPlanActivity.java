/*
 * Shows the plans passed as a Serializable ArrayList under "planlist" in a list whose panel height
 * is half the display height. The list is display-only, with no item click handling. The finish
 * button and noUse both go through the overridden finish, which plays the close animation.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.PlanAdapter;
import com.ralsazo.cbyshare.model.ProPlan;

import java.util.ArrayList;

public class SubPlanActivity extends BaseActivity {
	ListView 		lv_plan;
	PlanAdapter		myAdapter;
	ArrayList<ProPlan>	planList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_plan_view);
		
		LinearLayout ll_s	= (LinearLayout) findViewById(R.id.ll_s);
		// The cast requires ll_s to have a RelativeLayout parent in sub_plan_view, otherwise it
		// throws ClassCastException.
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ll_s.getLayoutParams();
		linearParams.height = getWindowManager().getDefaultDisplay().getHeight() / 2;
		ll_s.setLayoutParams(linearParams); 
		
		TextView subFinish = (TextView) findViewById(R.id.service_sub_finish);
		subFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The cast is unchecked. The size log on the next line needs the "planlist" extra to be
		// present.
		planList = (ArrayList<ProPlan>) getIntent().getSerializableExtra("planlist");
		Log.i("length", planList.size()+"");
		myAdapter = new PlanAdapter(this, planList);
		lv_plan=(ListView)findViewById(R.id.lv_plan_detail);
		lv_plan.setAdapter(myAdapter);
	}
	
	public void noUse(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}
}
