/*
 * Runs the account security screen, which links to phone binding, phone authentication and
 * password change, and shows gesture and fingerprint switches. Each onResume reads the phone
 * numbers from the application singleton and reloads the stored gesture check count. It then sets
 * both switches with setCheckedNoEvent before attaching their listeners, so restoring state fires
 * no listener. Toggling a switch does not change any setting itself: it opens GestureActivity,
 * FingerPrintActivity or LoginActivity, and the next resume shows the stored result. A receiver
 * registered on the first resume shows the pay-password dialog on "pwsuccess" and finishes the
 * screen on "close".
 */
package com.ralsazo.cbyshare.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.FingerprintCore;
import com.ralsazo.cbyshare.util.FingerprintUtil;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.SwitchButton;

/**
 * 账号安全
 */
public class AccountSecurityActivity extends BaseActivity {
	private TextView titleMuddleText;
	private Button backButton;
	private RelativeLayout modify;
	private TextView bindPhone, authPhone;
	/**
	 * Loaded from GestureSPUtil on each resume and passed to GestureActivity only when the gesture
	 * is being turned off.
	 */
	private int checKNum = 0;
	private boolean receiverRegistered = false;
	private SwitchButton gestureSwitch, fingerSwitch;
	private FingerprintCore mFingerprintCore;
	/**
	 * Built in onCreate by showMsg and shown only by the receiver on "pwsuccess".
	 */
	private AlertDialog.Builder dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_security);

		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("账号安全");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		modify = (RelativeLayout) findViewById(R.id.go_modify);
		bindPhone = (TextView) findViewById(R.id.binded_phone);
		authPhone = (TextView) findViewById(R.id.auth_phone);

		gestureSwitch = (SwitchButton) findViewById(R.id.gesture_switch);
		fingerSwitch = (SwitchButton) findViewById(R.id.finger_switch);
		mFingerprintCore = new FingerprintCore(this);
		// Only prepares the dialog; nothing is shown here.
		showMsg();
	}

	/** 手势密码开关 */
	public void setGesture() {
		// The switch shows on exactly when a gesture pattern is stored.
		if (GestureSPUtil.patternisEmpty(this)) {
			gestureSwitch.setCheckedNoEvent(false);
		} else {
			gestureSwitch.setCheckedNoEvent(true);
		}

		gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Without a user id the switch is forced back off and login opens, so no gesture
				// change starts while logged out.
				if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
					Intent intent = new Intent(getApplicationContext(), GestureActivity.class);
					if (isChecked) {
						intent.putExtra("function", "open");
					} else {
						intent.putExtra("function", "close");
						intent.putExtra("checkNum", checKNum);
					}
					startActivity(intent);
				} else {
					gestureSwitch.setCheckedNoEvent(false);
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}
			}
		});
	}

	/** 指纹支付按钮 */
	public void setFinger() {
		// Devices without fingerprint support lose the whole fingerprint row and get no listener.
		if (mFingerprintCore.isSupport()) {
			// Shown on only when the stored flag is set and the device still has enrolled
			// fingerprints.
			if (GestureSPUtil.getFingerStatus(this) && mFingerprintCore.isHasEnrolledFingerprints()) {
				fingerSwitch.setCheckedNoEvent(true);
			} else {
				fingerSwitch.setCheckedNoEvent(false);
			}

			fingerSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
								startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							} else {
								//判断是否添加指纹
								if (mFingerprintCore.isHasEnrolledFingerprints()) {
									//有指纹,设置开关状态
									fingerSwitch.setCheckedNoEvent(!isChecked);

									// The switch was put back to its old state;
									// FingerPrintActivity gets the requested state as "isChecked",
									// and the next resume shows the stored outcome.
									Intent intent = new Intent(AccountSecurityActivity.this, FingerPrintActivity.class);
									intent.putExtra("resourse", "AppSetActivity");
									intent.putExtra("isChecked", isChecked);
									startActivity(intent);
								} else {
									//没有指纹
									fingerSwitch
											.setCheckedNoEvent(false);
									// With no enrolled fingerprint the stored flag is cleared and
									// the system fingerprint settings open.
									FingerprintUtil.openFingerPrintSettingPage(AccountSecurityActivity.this);
									GestureSPUtil.saveFingerStatus(AccountSecurityActivity.this,false);

									ToastCenterUtil.warningShowShort(AccountSecurityActivity.this,"请添加指纹");
								}
							}
						}
					});
		} else {
			findViewById(R.id.fingerprint).setVisibility(View.GONE);
		}
	}

	/** 点击绑定手机 */
	public void goBindPhone(View view) {
		// Both a null and an empty phone number lead to the third-party binding screen.
		if (TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum()))
			startActivity(new Intent(this, ThirdBindPhoneActivity.class));
		else
			startActivity(new Intent(this, BindPhoneActivity.class));
	}

	/** 点击认证手机 */
	public void goAuthPhone(View view) {
		// Without an authenticated number the user authenticates; otherwise the modify screen
		// opens with the "修改认证" resource.
		if (TextUtils.isEmpty(AppAplication.getInstance().getAuthPhoneNum()))
			startActivity(new Intent(this, PhoneAuthenticationActivity.class));
		else
			startActivity(new Intent(this, PhoneAuthModifyActivity.class)
					.putExtra("resource", "修改认证"));

	}

	/** 密码修改 */
	public void goModifyPwd(View view) {
		startActivity(new Intent(this, SMSverification.class));
	}

	/** 支付密码设置成功提示框 */
	public void showMsg() {
		TextView msg = new TextView(this);
		msg.setText("新的支付密码设置成功!");
		msg.setGravity(Gravity.CENTER);
		msg.setPadding(0, 40, 0, 0);
		msg.setTextSize(16);
		msg.setTextColor(Color.BLACK);

		dlg = new AlertDialog.Builder(this,R.style.ThemeAlert);
		dlg.setCancelable(true);
		dlg.setView(msg);
		dlg.setPositiveButton("确定", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String phone = AppAplication.getInstance().getPhoneNum();
		String loginType = AppAplication.getInstance().getLoginType();
		// An empty login type is treated as "ralsazo".
		if (TextUtils.isEmpty(loginType))
			loginType = "ralsazo";

		// The password-change row is hidden only for a non-"ralsazo" login with an empty phone; a
		// null phone does not match "".
		if (!"ralsazo".equals(loginType) && "".equals(phone))
			modify.setVisibility(View.GONE);

		// The label is set unless the phone is exactly "".
		if (!"".equals(phone)) bindPhone.setText("当前绑定:" + phone);
		if (!TextUtils.isEmpty(AppAplication.getInstance().getAuthPhoneNum()))
			authPhone.setText("当前认证:" + AppAplication.getInstance().getAuthPhoneNum());

		// 刷新手势页面
		checKNum = GestureSPUtil.getGestureCheckNum(this);
		// Called on every resume so the switches match whatever the launched activities stored.
		setGesture();
		setFinger();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close");
		intentFilter.addAction("pwsuccess");
		// Registered on the first resume only, so it is unregistered once in onDestroy.
		if (!receiverRegistered) {
			registerReceiver(broadcastReceiver, intentFilter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the single registration made on the first resume.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other action the filter admits, that is "close", finishes the screen.
			if ("pwsuccess".equals(intent.getAction()))
				dlg.show();
			else
				finish();
		}
	};
}
