/*
 * Lists the coupons passed in as a Serializable ArrayList under "couponlist", in a panel whose
 * height is set to half the display height. Tapping a coupon sends its id back to the caller and
 * closes the screen. Every close path goes through the overridden finish, so the same close
 * animation always plays.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.adapter.CouponAdapter;
import com.ralsazo.cbyshare.model.Coupon;

import java.util.ArrayList;

public class SubCouponActivity extends BaseActivity {
	ListView 			lv_coupon;
	CouponAdapter		myAdapter;
	ArrayList<Coupon>	couponList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_coupon_view);
		
		LinearLayout ll_s	= (LinearLayout) findViewById(R.id.ll_s);
		// The cast requires ll_s to sit directly inside a RelativeLayout in sub_coupon_view; with
		// any other parent it throws ClassCastException.
		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) ll_s.getLayoutParams();
		// For example, a display 1920 px high gives a panel height of 960 px.
		linearParams.height = getWindowManager().getDefaultDisplay().getHeight() / 2;
		ll_s.setLayoutParams(linearParams); 
		
		TextView subFinish = (TextView) findViewById(R.id.service_sub_finish);
		subFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The cast is unchecked. The log line below dereferences the list, so the "couponlist"
		// extra must be present.
		couponList = (ArrayList<Coupon>) getIntent().getSerializableExtra("couponlist");
		
		Log.i("length", couponList.size()+"");
		
		myAdapter = new CouponAdapter(this, couponList);
		lv_coupon=(ListView)findViewById(R.id.lv_coupon_detail);
		lv_coupon.setAdapter(myAdapter);
		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long lid) {
				// setResult hands this Intent to the caller's onActivityResult, so only its "id"
				// extra matters and the target class starts nothing.
				Intent i = new Intent(SubCouponActivity.this,DetailPageActivity.class);
				String id = couponList.get(position).getId();
				i.putExtra("id", id);
				// The result code is RESULT_CANCELED even when a coupon is picked, so the caller
				// has to look for the "id" extra rather than test the code.
				setResult(RESULT_CANCELED,i);
				finish();	
			}
		});
	}
	
	/**
	 * The (View) signature fits a click handler named in a layout's onClick attribute.
	 */
	public void noUse(View v) {
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}
}
