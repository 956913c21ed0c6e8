/*
 * Asks for a fingerprint, either to unlock from the main screen or to confirm a fingerprint toggle
 * in settings, depending on the "resourse" extra. Callbacks from a FingerprintCore bound to
 * mResultListener decide the outcome. Success shows a toast and, when the caller is settings,
 * saves isChecked. Five failures save false and close when isChecked is true, and log the user off
 * otherwise. An error closes from settings and logs off elsewhere. Cancel and back follow the same
 * split, and finish releases the reader.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.FingerprintCore;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;

public class FingerPrintActivity extends BaseActivity {

	private TextView auth_text;
	private FingerprintCore mFingerprintCore;
	private int num = 0;//验证次数
	private final String FROM_MAIN = "MainActivity";
	private final String FROM_APP_SET = "AppSetActivity";
	/**
	 * onCreate overwrites this default with the extra, which can be null. The callbacks restore
	 * FROM_MAIN for null or empty, while cancle and onBackPressed test FROM_APP_SET.equals, so
	 * null counts as not-from-settings.
	 */
	private String resource = FROM_MAIN;
	/**
	 * The requested fingerprint setting. It is saved on success from settings and, when true,
	 * changes how the fifth failure is handled.
	 */
	private boolean isChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fingeractivity);
		resource = getIntent().getStringExtra("resourse");
		isChecked = getIntent().getBooleanExtra("isChecked", false);
		initFingerprintCore();
		auth_text = (TextView) findViewById(R.id.auth_text);

	}
	/**
	 * 初始化指纹识别管理类
	 */
	private void initFingerprintCore() {
		mFingerprintCore = new FingerprintCore(this, true);
		mFingerprintCore.setFingerprintManager(mResultListener);
	}

	/***********************************************  指纹识别监听器  *************************************************/

	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess() {
			if (resource == null || "".equals(resource))
				resource = FROM_MAIN;

			switch (resource) {
			case FROM_MAIN://主页过来
				ToastCenterUtil.sucessShowShort(FingerPrintActivity.this, "指纹解锁成功！");
				break;
			case FROM_APP_SET://个人中心设置页面
				ToastCenterUtil.sucessShowShort(FingerPrintActivity.this, "指纹验证成功！");
				GestureSPUtil.saveFingerStatus(FingerPrintActivity.this, isChecked);
				break;
			default:
				ToastCenterUtil.sucessShowShort(FingerPrintActivity.this, "指纹解锁成功！");
				break;
			}
			finish();
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			if (resource == null || "".equals(resource))
				resource = FROM_MAIN;

			num++;
			// On the fifth failure with isChecked true, !isChecked saves false. With it false, the
			// user is logged off instead.
			if (num >= 5) {
				if (isChecked) {
					GestureSPUtil.saveFingerStatus(FingerPrintActivity.this, !isChecked);
					ToastCenterUtil.errorShowShort(FingerPrintActivity.this, "指纹验证失败！请稍后验证");
					finish();
				} else {
					forgetPassword();
				}
			} else {
				auth_text.setTextColor(getResources().getColor(R.color.red));
				// resource is non-null here because of the reset above.
				if(resource.equals(FROM_APP_SET)){
					auth_text.setText("指纹验证失败,还有" + (5 - num) + "次验证次数");
				} else {
					auth_text.setText("指纹解锁失败,还有" + (5 - num) + "次验证次数");
				}
			}
		}

		@Override
		public void onAuthenticateError(int errMsgId, CharSequence errString) {
			// An error ends the attempt at once, without counting toward the five tries.
			if(FROM_APP_SET.equals(resource)){
				ToastCenterUtil.errorShowShort(FingerPrintActivity.this, "验证失败次数过多！请稍后验证");
				finish();
			} else {
				forgetPassword();
			}
		}

		@Override
		public void onAuthenticateHelp(int helpMsgId) {
			switch (helpMsgId) {
			case FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT:
				auth_text.setText("正在验证…");
				break;
			default:
				break;
			}
		}
	};

	/***********************************************  指纹识别相关  *************************************************/

	/**
	 * 取消指纹识别
	 */
	private void cancelFingerprintRecognition() {
		if (mFingerprintCore != null) {
			if (mFingerprintCore.isAuthenticating())
				mFingerprintCore.cancelAuthenticate();
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
	}

	public void cancle(View v) {
		if(FROM_APP_SET.equals(resource)){
			finish();
		} else{
			forgetPassword();
		}
	}

	/**
	 * 退出处理
	 */
	public void forgetPassword() {
		// Logs off, clears the stored finger status, and replaces this screen with LoginActivity.
		LoginUtil.logOff(this);
		GestureSPUtil.saveFingerStatus(context, false);
		ToastCenterUtil.errorShowShort(this, "指纹验证失败，请重新登陆");
		startActivity(new Intent(context, LoginActivity.class));
		finish();
	}

	@Override
	public void onBackPressed() {
		if(FROM_APP_SET.equals(resource)){
			finish();
		} else{
			forgetPassword();
		}
	}

	/**
	 * 关闭时淡出并释放指纹识别
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		// The core is released and the listener reference dropped after the fade is set.
		cancelFingerprintRecognition();
		mResultListener = null;
	}

}
