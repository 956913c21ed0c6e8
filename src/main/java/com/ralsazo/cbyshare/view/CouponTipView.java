package com.ralsazo.cbyshare.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "You received coupons" pop-up of the "Me" tab, with a button to the coupon page and a close
 * button; both actions go to the caller's {@link ClickListenerInterface}.
 */
public class CouponTipView extends Dialog {

	public interface ClickListenerInterface {
		void toCouponPage();

		void dismissView();
	}

	private ClickListenerInterface clickListenerInterface;

	public CouponTipView(Context context) {
		super(context);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = getContext().getResources().getDisplayMetrics().density;
		int pad = (int) (20 * density);

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(8 * density);
		root.setBackgroundDrawable(bg);

		TextView title = new TextView(getContext());
		title.setText("恭喜您获得礼券");
		title.setTextColor(Color.parseColor("#D52C34"));
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		root.addView(title);
		TextView message = new TextView(getContext());
		message.setText("礼券已放入您的账户，可在“我的礼券”中查看");
		message.setTextColor(Color.parseColor("#333333"));
		message.setPadding(0, pad / 2, 0, pad);
		root.addView(message);

		LinearLayout buttons = new LinearLayout(getContext());
		root.addView(buttons);
		buttons.addView(button("关闭", Color.parseColor("#999999"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.dismissView();
				}
			}
		}));
		buttons.addView(button("查看礼券", Color.parseColor("#D52C34"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.toCouponPage();
				}
			}
		}));
		setContentView(root);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	private Button button(String text, int color, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		button.setOnClickListener(listener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		int margin = (int) (6 * getContext().getResources().getDisplayMetrics().density);
		lp.setMargins(margin, 0, margin, 0);
		button.setLayoutParams(lp);
		return button;
	}
}
