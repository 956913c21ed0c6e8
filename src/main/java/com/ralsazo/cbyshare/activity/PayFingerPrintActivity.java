/*
 * Runs a fingerprint check through FingerprintCore and reacts to its callbacks according to the
 * "resourse" extra. When opened from PaySetActivity, a success opens WalletSetPasswordActivity
 * with the isChecked flag; other sources just show a toast. Five failures either switch
 * fingerprint pay off (when isChecked) or log the user out to the login screen, and back does the
 * same logout unless opened from PaySetActivity. Every exit goes through finish(), which stops the
 * sensor and drops the listener.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.FingerprintCore;
import com.ralsazo.cbyshare.util.GestureSPUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;

public class PayFingerPrintActivity extends BaseActivity {
	private TextView auth_text;
	private FingerprintCore mFingerprintCore;
	private LinearLayout tv_cancle;
	/**
	 * Failed attempts on this screen; it is never reset, so five failures in total trigger the
	 * lockout branch.
	 */
	private int num = 0;
	private final String MainActivity = "MainActivity";
	private final String PaySetActivity = "PaySetActivity";
	private String resource = MainActivity;
	private boolean isChecked=false;// 默认未开启指纹
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finger_pay_activity);
		// Read from the "resourse" key as spelled; it may be null, which the callbacks replace
		// with MainActivity before use.
		resource = getIntent().getStringExtra("resourse");
		isChecked=getIntent().getBooleanExtra("isChecked", false);
		initFingerprintCore();
		auth_text = (TextView) findViewById(R.id.auth_text);
		tv_cancle = (LinearLayout) findViewById(R.id.tv_cancle);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 初始化FingerprintCore
	 */
	private void initFingerprintCore() {
		mFingerprintCore = new FingerprintCore(this, true);
		// 设置验证结果回调接口
		mFingerprintCore.setFingerprintManager(mResultListener);
	}
	/**
	 * 取消指纹识别
	 */
	private void cancelFingerprintRecognition() {
		// Null-checked because finish() can run more than once, and the first call already nulled
		// the core.
		if (mFingerprintCore != null) {
			if (mFingerprintCore.isAuthenticating()) {
				mFingerprintCore.cancelAuthenticate();
			}
			mFingerprintCore.onDestroy();
			mFingerprintCore = null;
		}
	}
	
	private FingerprintCore.IFingerprintResultListener mResultListener = new FingerprintCore.IFingerprintResultListener() {
		@Override
		public void onAuthenticateSuccess() {
			// A switch on a null String throws, so null or empty is normalized first.
			if (resource == null || "".equals(resource)) {
				resource = MainActivity;
			}
			switch (resource) {
			case MainActivity:
				ToastCenterUtil.sucessShowShort(PayFingerPrintActivity.this, "指纹解锁成功！");
				break;
			case PaySetActivity:
				ToastCenterUtil.sucessShowShort(PayFingerPrintActivity.this, "指纹验证成功！");
				Intent intent = new Intent(PayFingerPrintActivity.this,
						WalletSetPasswordActivity.class);
				intent.putExtra("type","finger");
				intent.putExtra("isChecked", isChecked);
				startActivity(intent);
				break;
			default:
				ToastCenterUtil.sucessShowShort(PayFingerPrintActivity.this, "指纹解锁成功！");
				break;
			}
			finish();
		}

		@Override
		public void onAuthenticateFailed(int helpId) {
			if (resource == null || "".equals(resource)) {
				resource = MainActivity;
			}
			num++;
			// Example: after the third failure the text reads "还有2次"; the fifth failure takes this
			// branch instead.
			if (num >= 5) {// 验证5次错误
				if (isChecked) {
					// isChecked is true here, so this saves fingerprint pay as off.
					GestureSPUtil.saveFingerPayStatus(PayFingerPrintActivity.this,
							!isChecked);
					ToastCenterUtil.errorShowShort(PayFingerPrintActivity.this,
							"指纹验证失败！请稍后验证");
					finish();
				}else {
					forgetPassword();//指纹验证失败，退出，跳转到账号登录界面，重新登录，同时指纹验证自动关闭。
				}
			} else {
				// Only the wording differs for "AppSetActivity"; both branches show the remaining
				// count, 5 - num.
				if (resource.equals("AppSetActivity")) {
					auth_text.setTextColor(getResources().getColor(
							R.color.red));
					auth_text.setText("指纹验证失败,还有" + (5 - num) + "次验证次数");
				} else {
					auth_text.setTextColor(getResources().getColor(
							R.color.red));
					auth_text.setText("指纹解锁失败,还有" + (5 - num) + "次验证次数");
				}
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

		@Override
		public void onAuthenticateError(int helpMsgId, CharSequence msg) {
			// Any error from the core, whatever its code, ends the screen with the same
			// too-many-attempts toast.
			ToastCenterUtil.errorShowShort(PayFingerPrintActivity.this, "验证失败次数过多！请稍后验证");
			finish();
		}
	};
	
	public void forgetPassword() {
		LoginUtil.logOff(this);
		// Besides logging off, fingerprint pay is switched off before the login screen opens.
		GestureSPUtil.saveFingerPayStatus(context, false);
		ToastCenterUtil.errorShowShort(this, "指纹验证失败，请重新登陆");
		Intent intent = new Intent(context, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Constant-first equals handles a null resource, which then falls to the logout branch.
		if (PaySetActivity.equals(resource)) {
			finish();
		} else {// 退出登录并跳转到登录界面
			forgetPassword();
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
		// Done in finish() so the cancel button, the callbacks and back all stop authentication.
		cancelFingerprintRecognition();
		mResultListener = null;
	}
}
