/*
 * Shows a fingerprint prompt for a payment and reports the outcome to the caller as a boolean
 * "isOpen" extra. A FingerprintCore is created in onCreate with mResultListener as its callback. A
 * successful scan sets isOpen and exits. Failed scans are counted, and the fifth one leads,
 * through a dialog, to the password page started with request code 1; that page's isOpen is copied
 * back. Every exit goes through exit() and then finish(), which cancels and releases recognition.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.FingerprintCore;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;

public class VerifyFingerPayActivity extends BaseActivity {

	private TextView tv_password;

	private TextView tv_no;
	private RelativeLayout auth;
	private TextView auth_text;
	private FingerprintCore mFingerprintCore;
	/**
	 * Count of failed fingerprint attempts; five failures end the fingerprint path.
	 */
	private int num = 0;
	private String tradeTotal;
	/**
	 * Value returned to the caller. It becomes true only after a fingerprint success or a password
	 * page result that carries true.
	 */
	private boolean isOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_password_pay);

		// 初始化指纹
		initFingerprintCore();
		tv_password = (TextView) findViewById(R.id.tv_password);
		auth_text = (TextView) findViewById(R.id.auth_text);
		auth = (RelativeLayout) findViewById(R.id.auth);

		// Not used here except to be forwarded to the password page.
		tradeTotal = getIntent().getStringExtra("tradeTotal");

		// 切换密码验证
		tv_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toPasswordPage();
			}
		});

		// 取消验证
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	private void initFingerprintCore() { // 初始化指纹
		// 指纹管理类
		mFingerprintCore = new FingerprintCore(this, true);
		// mResultListener is assigned when the object is constructed, before onCreate runs, so it
		// is already non-null when it is registered here.
		mFingerprintCore.setFingerprintManager(mResultListener);
	}

	private void cancelFingerprintRecognition() {
		if (mFingerprintCore != null) {
			// Authentication is cancelled only if it is running. The core is then destroyed and
			// nulled, so a second call does nothing.
			if (mFingerprintCore.isAuthenticating())
				mFingerprintCore.cancelAuthenticate();// 取消指纹识别
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
	}

	/**
	 * 指纹识别的回调接口
	 */
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {

		@Override
		public void onAuthenticateHelp(int helpMsgId) { // 指纹识别提示
			switch (helpMsgId) {
				// Help id 2 only changes the prompt text to "verifying"; all other help ids are
				// ignored.
				case 2:
					auth_text.setText("正在验证…");
					break;
				default:
					break;
			}
		}

		@Override
		public void onAuthenticateError(int errMsgId,
				final CharSequence errString) {
		}

		@Override
		public void onAuthenticateSuccess() { // 成功后调用
			isOpen = true;
			ToastCenterUtil.sucessShowShort(VerifyFingerPayActivity.this,
					"指纹验证成功");
			exit();
		}

		@Override
		public void onAuthenticateFailed(int helpId) { // 验证失败
			num++;
			// The remaining count is 5 - num. For example, the third failure gives num = 3 and
			// shows "2 attempts left"; the cancel row's divider and the password link are then
			// shown.
			if(num<5){
				auth_text.setTextColor(getResources().getColor(R.color.red));
				auth_text.setText("指纹验证失败,还有"+(5-num)+"次验证次数");
				tv_password.setVisibility(View.VISIBLE);
				LinearLayout ll = (LinearLayout) findViewById(R.id.ll_cancle);
				View tv_view = ll.findViewById(R.id.tv_view);
				tv_view.setVisibility(View.VISIBLE);
			}else{
				// On the fifth failure the prompt is hidden. Confirming the dialog saves
				// fingerprint pay as off and then opens the password page.
				auth.setVisibility(View.GONE);
				DialogUtil.showMsgDialog(VerifyFingerPayActivity.this,"指纹验证次数达到上限，此功能已关闭，请用密码验证！",
						new DialogListener() {

							@Override
							public void onClick() {
								GestureSPUtil.saveFingerPayStatus(
										VerifyFingerPayActivity.this, false);
								toPasswordPage();

							}
						});
			}
		}
	};

	/**
	 * 切换密码验证
	 */
	public void toPasswordPage() {
		Intent intent = new Intent(VerifyFingerPayActivity.this,
				WalletEnterPasswordActivity.class);
		intent.putExtra("type","fromVerifyFingerPay");
		intent.putExtra("tradeTotal",tradeTotal);
		// Request code 1 is the only code handled in onActivityResult.
		startActivityForResult(intent,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// If there is no data or no "isOpen" extra, isOpen keeps its current value.
			if(data!=null&&data.hasExtra("isOpen")){
				isOpen = data.getBooleanExtra("isOpen",false);
			}
			// Exits whatever the password page returned.
			exit();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with isOpen instead of a cancelled result.
		exit();
	}


	public void exit(){
		Intent i = new Intent();
		i.putExtra("isOpen",isOpen);
		// The result code is always RESULT_OK, so callers must read isOpen to learn the outcome.
		setResult(RESULT_OK,i);
		finish();
	}


	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// Recognition is released after super.finish, and the listener is dropped after that.
		cancelFingerprintRecognition();
		mResultListener = null;
	}

}
