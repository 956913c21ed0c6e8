/*
 * Shared base for the app's activities, providing network setup, a change listener, swipe-to-close
 * and exit animations. onCreate initialises RequestManager, stores the activity as activity and
 * context, derives a log tag and registers a NetReceiver for network changes; onDestroy
 * unregisters it. onResume attaches swipe-to-finish listeners to whichever of two known layout ids
 * the content holds. finish and onBackPressed add a slide-out animation for every class except
 * MainActivity. Subclasses send Volley requests through executeRequest and may override
 * errorListener.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.NetReceiver;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.view.SildingFinishLinearLayout;
import com.ralsazo.cbyshare.view.SildingFinishRelativeLayout;
import com.ralsazo.process.RequestManager;
import com.ralsazo.dataprocess.LogUtils;

import java.net.HttpURLConnection;

public class BaseActivity extends FragmentActivity implements NetReceiver.netEventHandler {

	protected Activity activity;
	protected Context context;

	protected String tag;
	
	protected NetReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestManager.init(this);
		activity = this;
		context = this;
		// getLocalClassName is relative to the package, e.g. "activity.AppSetActivity". It has no
		// "/", so lastIndexOf returns -1 and substring(0) keeps the whole name.
		tag = BaseActivity.this.getLocalClassName().substring(
				getLocalClassName().lastIndexOf("/") + 1);
		receiver = new NetReceiver();
		IntentFilter filter = new IntentFilter(NetReceiver.NET_CHANGE_ACTION);
		registerReceiver(receiver, filter);
		// The handler is a single static field, so each onCreate overwrites it and the most
		// recently created activity receives onNetChange. onDestroy does not reset it.
		NetReceiver.handler =this;
	}

	protected void onResume() {
		super.onResume();
		// 手势关闭Activity部分 自定义，你需要在Activit最底层的Layout（RelativeLayout,LinearLayout）都需要设置Id。
		// 如果当前Activity多处设置了手势效果需要在不同的设置处都添加
		SildingFinishRelativeLayout sildingFinishRelativeLayout = (SildingFinishRelativeLayout) findViewById(R.id.sildingFinishRelativeLayout);
		// Layouts without this id get no swipe gesture. The linear-layout variant below works the
		// same way.
		if (sildingFinishRelativeLayout != null) {
			sildingFinishRelativeLayout.setBackgroundResource(R.color.bg_color);
			sildingFinishRelativeLayout
					.setOnSildingFinishListener(new SildingFinishRelativeLayout.OnSildingFinishListener() {
						@Override
						public void onSildingFinish() {
							BaseActivity.this.finish();
						}
					});
		}
		// 线性布局
		SildingFinishLinearLayout sildingFinishLinearLayout = (SildingFinishLinearLayout) findViewById(R.id.sildingFinishLinearLayout);
		if (sildingFinishLinearLayout != null) {
			sildingFinishLinearLayout.setBackgroundResource(R.color.bg_color);
			sildingFinishLinearLayout
					.setOnSildingFinishListener(new SildingFinishLinearLayout.OnSildingFinishListener() {
						@Override
						public void onSildingFinish() {
							BaseActivity.this.finish();
						}
					});
		}

	}

	protected void toLogin() {
		startActivity(new Intent(activity, LoginActivity.class));
	}

	/**
	 * 执行网络请求
	 * 
	 * @param request
	 *            请求对象
	 */
	protected void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);

	}

	/**
	 * 设置网络请求失败监听.
	 * <p>
	 * 若子类不覆写该方法,则使用此默认监听
	 * </p>
	 * <p>
	 * 若有特殊错误提示需要，子类应覆写该方法，返回新的 ErrorListener 对象
	 * </p>
	 * 
	 */
	protected Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// Only timeouts and HTTP 500 responses show a toast. Other errors, including those
				// with no networkResponse, produce no message.
				if (error instanceof TimeoutError) {
					StringUtil.showToast(activity, "网络请求超时");
				} else if (error.networkResponse != null
						&& HttpURLConnection.HTTP_INTERNAL_ERROR == error.networkResponse.statusCode) {
					StringUtil.showToast(activity, "服务器出现异常");
				}


			}
		};
	}

	public void finish() {
		super.finish();
		// This is a substring match on the local class name, so any class whose name contains
		// "MainActivity" also skips the animation.
		if (!getLocalClassName().contains("MainActivity")) {
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		if (!getLocalClassName().contains("MainActivity")) {
			overridePendingTransition(0, R.anim.base_slide_right_out);
		}
	}

	@Override
	public void onNetChange() {
		LogUtils.i(tag, "onNetChange");
		// Only a lost connection produces a toast; regaining the network does nothing here.
		if (!SystemUtil.isNetworkAvailable(this.getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_SHORT).show();
			return;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is registered in onCreate, so this undoes that registration when the
		// activity is destroyed.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}
}
