/*
 * Shows the outcome of a payment, chosen from the extras it was started with: a "result" code, or
 * a "zeroOder" flag when there is no result. It can also play a card animation over the page. The
 * "done" title button, the order button and the back key all go to startOrdersActivity, which
 * closes this screen and opens the order list showing every status.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.AnimationDrawableUpdate;
import com.ralsazo.cbyshare.util.StringUtil;

public class PayResultActivity extends BaseActivity {

	private TextView paymentResult; // 支付结果
	private TextView resultContent; // 结果内容
	private Button toOrderDetail; // 查看订单
	private ImageView closeCard;

	private RelativeLayout animLayout;

	private ImageView animImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_result);

		// The back controls are hidden, so the user leaves through the buttons or the system back
		// key, all of which lead to the order list.
		View back = findViewById(R.id.back);
		back.setVisibility(View.GONE);
		View image_back = findViewById(R.id.image_back);
		image_back.setVisibility(View.GONE);

		TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("订单完成");
		Button title_right_button = (Button) findViewById(R.id.title_right_button);
		title_right_button.setText("完成");
		title_right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOrdersActivity();
			}
		});

		ImageView resultImage = (ImageView) findViewById(R.id.resultImage);
		paymentResult = (TextView) findViewById(R.id.paymentResult);
		resultContent = (TextView) findViewById(R.id.resultContent);

		toOrderDetail = (Button) findViewById(R.id.toOrderDetail);
		toOrderDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOrdersActivity();
			}
		});

		if (getIntent().hasExtra("result")) {
			String resultCode = getIntent().getStringExtra("result");

			if ("9000".equals(resultCode)) { // 支付成功
				resultImage.setImageResource(R.mipmap.pay_success);
				// An "order_num" extra marks a batch payment and shows its "order_sum" and number.
				// Otherwise, whether "sharedOrderNum" is empty decides which success message is
				// shown.
				if (getIntent().hasExtra("order_num")) {
					paymentResult.setText("恭喜您，此次分批支付成功！");
					resultContent.setText("本次支付金额：¥"
							+ getIntent().getStringExtra("order_sum")
							+ "\n订单编号："
							+ getIntent().getStringExtra("order_num"));
					toOrderDetail.setText("查看订单列表");
				} else {
					paymentResult.setText("支付成功！");
					if (TextUtils.isEmpty(getIntent().getStringExtra(
							"sharedOrderNum"))) {
						resultContent.setText("订单支付成功，我们将尽快安排为您发货");
					} else {
						resultContent.setText("订单支付成功，欢迎下次使用");
					}
				}
			} else if ("8000".equals(resultCode)) { // 支付结果确认中
				// Codes other than 9000, 8000 and 4000 change neither the image nor the texts from
				// the layout.
				paymentResult.setText("正在处理中...");
				resultContent.setText("订单正在处理中");
			} else if ("4000".equals(resultCode)) { // 支付失败
				resultImage.setImageResource(R.drawable.pay_fail);
				paymentResult.setText("订单支付失败");
				StringUtil.showToast(PayResultActivity.this,
						"数据出错！请返回订单列表重新选择支付");
				resultContent.setText("");
			}
		} else if (getIntent().hasExtra("zeroOder")) { // 零元购买
			paymentResult.setText("恭喜您，购买成功！");
			resultContent.setText("购买成功，我们将尽快安排为您发货！\n订单编号："
					+ getIntent().getStringExtra("orderNum"));
		}

		closeCard = (ImageView) findViewById(R.id.close_card);
		closeCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animLayout.setVisibility(View.GONE);
				closeCard.setVisibility(View.INVISIBLE);
			}
		});
		animLayout = (RelativeLayout) findViewById(R.id.anim_layout);
		// The empty listener makes the overlay consume taps, so views underneath it cannot be
		// clicked while it is visible.
		animLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		animImg = (ImageView) findViewById(R.id.anim);
		// The card animation starts 500 ms after creation. Its second Runnable is the only place
		// that makes the close button visible.
		if (getIntent().getBooleanExtra("showVIPCardAfterPagFlag", false)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					animLayout.setVisibility(View.VISIBLE);
					AnimationDrawableUpdate.animateRawManuallyFromXML(
							R.drawable.anim_card, animImg, new Runnable() {

								@Override
								public void run() {
								}
							}, new Runnable() {

								@Override
								public void run() {
									closeCard.setVisibility(View.VISIBLE);
								}
							});
				}
			}, 500);
			findViewById(R.id.toOther).setVisibility(View.VISIBLE);
			findViewById(R.id.toOther).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startActivity(new Intent(activity,
									MyVipCardActivity.class));
						}
					});
		}
	}

	/**
	 * 跳转到订单列表
	 */
	private void startOrdersActivity() {
		// The order list opens with orderStatus "all" once this screen has been told to finish.
		finish();
		Intent intent = new Intent(PayResultActivity.this,
				CustomerRentOrdersActivity.class);
		intent.putExtra("orderStatus", "all");
		startActivity(intent);
	}

	/**
	 * 返回键退出界面---同时跳转到订单列表
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes this activity. startOrdersActivity then also opens
		// the order list.
		super.onBackPressed();
		startOrdersActivity();
	}
}
