/*
 * Shows the services passed as a Serializable ArrayList under "service" in a read-only list. The
 * list's panel is sized to half the display height. Closing, whether by the finish text or any
 * other call to finish, plays the activity_close animation.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.ServiceAdapter;
import com.ralsazo.cbyshare.model.MySubService;

import java.util.ArrayList;

public class SubServiceViewActivity extends BaseActivity{
	ListView 		lv_service;
	ServiceAdapter		myAdapter;
	ArrayList<MySubService>	serviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_service_view);
		
		LinearLayout ll_s	= (LinearLayout) findViewById(R.id.ll_s);
		// ll_s must be a direct child of a RelativeLayout in sub_service_view for this cast to
		// succeed.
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
		
		// The list from the "service" extra goes straight to the adapter without a size check or
		// log.
		serviceList = (ArrayList<MySubService>) getIntent().getSerializableExtra("service");
		myAdapter = new ServiceAdapter(this, serviceList);
		lv_service=(ListView)findViewById(R.id.lv_service_detail);
		lv_service.setAdapter(myAdapter);
	}
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, R.anim.activity_close);
	}
	
}
