/*
 * Settings screen that shows the account, the app version, the cache size and a message-sound
 * switch, and routes to the other settings pages. onCreate builds the static parts and starts a
 * background thread that measures the cache; that thread sends a message to the handler, which
 * writes the size on the main thread. onResume rebuilds the account section each time the screen
 * comes back, so returning from login or logout shows the current state. The public methods that
 * take a View have the form Android uses for click handlers declared in a layout; four of them
 * send users who are not logged in to LoginActivity.
 */
package com.ralsazo.cbyshare.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DataCleanManager;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.LoginUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.UploadUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.cbyshare.view.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AppSetActivity extends BaseActivity{
	
	private Button backButton;// 返回
	private ImageView avatar;
	private TextView nickname, user;
	private TextView titleMuddleText, version, size;
	/**
	 * Written by the background thread in onCreate and read by the handler. It stays null if
	 * measuring throws, and the label then keeps its placeholder.
	 */
	private String getCacheSize = null;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_app_set);
		
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("设置");

		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {// 标题栏返回按钮
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		version=(TextView) findViewById(R.id.version);
		// The shown version is SystemUtil.getVersion followed directly by SystemUtil.testVersion,
		// with no separator between them.
		version.setText("V "+SystemUtil.getVersion(this)+SystemUtil.testVersion);
		avatar=(ImageView) findViewById(R.id.set_avatar);
		user=(TextView) findViewById(R.id.set_user);
		nickname=(TextView) findViewById(R.id.set_nickname);
		size=(TextView) findViewById(R.id.catch_size);
		// Placeholder that stays until the handler replaces it with the measured size.
		size.setText("获取中...");
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在退出登录...");
		
		// Measuring the cache may take time, so it runs here. The result goes back through the
		// handler because views may only be changed on the UI thread. On an exception the stack
		// trace is printed and no message is sent.
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					getCacheSize = DataCleanManager
							.getTotalCacheSize(AppSetActivity.this);
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Button clear_login=(Button) findViewById(R.id.clear_login);
		// A non-empty user id counts as logged in; everything in this branch depends on the
		// application-wide user state.
		if(!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())){
			String loginType = AppAplication.getInstance().getLoginType();
			// An empty login type is treated as "ralsazo", the account-name display.
			if(TextUtils.isEmpty(loginType)){
				loginType="ralsazo";
			}
			clear_login.setVisibility(View.VISIBLE);
			SharedPreferences sharedPreferences=getSharedPreferences("user", MODE_PRIVATE);
			// The display name starts as the saved "last_user" preference, which is empty if it
			// was never saved.
			String sub_name=sharedPreferences.getString("last_user", "");
			// If the saved name matches neither the phone number nor the email, the phone number
			// replaces it, or else the email. Example: last_user "a", phone "p", email "e" gives
			// "p". If both phone and email are empty, "a" is kept. An empty saved name is never
			// replaced.
			if((!TextUtils.isEmpty(sub_name)) && !sub_name.equals(AppAplication.getInstance().getPhoneNum()) && !sub_name.equals(AppAplication.getInstance().getEmail())){
				if(!TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())){
					sub_name=AppAplication.getInstance().getPhoneNum();
				} else if(!TextUtils.isEmpty(AppAplication.getInstance().getEmail())){
					sub_name=AppAplication.getInstance().getEmail();
				}
			}
			// A login type that matches none of the four values leaves the account label as it
			// was.
			if("ralsazo".equals(loginType)){
				user.setText("账户  "+sub_name);
			} else if("third_qq".equals(loginType)){
				user.setText("QQ授权登陆");
			} else if ("third_sina".equals(loginType)) {
				user.setText("新浪微博授权登陆");
			} else if("third_wx".equals(loginType)){
				user.setText("微信授权登陆");
			}
			setCustomerImage(AppAplication.getInstance().getPhoto());
			nickname.setText(AppAplication.getInstance().getUserName());
		} else {
			// Logged out: the account label becomes the entry point to login, and the logout
			// button is hidden.
			user.setText("登录/注册");
			clear_login.setVisibility(View.GONE);
			user.setClickable(true);
			user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), LoginActivity.class));
				}
			});
		}
		final SwitchButton infotip_switch = (SwitchButton) findViewById(R.id.infotip_switch);
		// The switch starts from the stored message-sound setting.
		infotip_switch.setCheckedNoEvent(SystemUtil.getMsgSound(this));
		infotip_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// On each toggle, the value returned by SystemUtil.setMsgSound becomes the switch
				// state, so the switch shows that stored result rather than the raw tap.
				infotip_switch.setCheckedNoEvent(SystemUtil.setMsgSound(AppSetActivity.this));
			}
		});
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs there. It
	 * ignores the message's what value and only writes the size once one exists.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getCacheSize != null) {
				size.setText(getCacheSize);
			}
		}
		
	};

	/**
	 * Asks for confirmation first. Confirming logs off through LoginUtil and closes the screen;
	 * cancelling does nothing.
	 */
	public void  exitLogin(View view){
		AppAplication.getInstance().getUserName();
		DialogUtil.showCustomMsgDialog(this, "确认", "取消", "是否退出登录？", 
				new DialogListener() {
			@Override
			public void onClick() {//确认退出登录
				progressDialog.show();
				LoginUtil.logOff(AppSetActivity.this);
				progressDialog.dismiss();
				finish();
			}
		}, new DialogListener() {
			@Override
			public void onClick() {}
		});
	}
	
	/**
	 * 设置头像
	 * @param url
	 */
	private void setCustomerImage(String url) {
		// A null or empty URL leaves the avatar with whatever image it already has.
		if (url != null && !"".equals(url)) {
			ImageLoadingListener imageLoadingListener=new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}

				@Override
				public void onLoadingComplete(String loadedImage,
						View view, Bitmap bitmap) {
					// The bitmap is rounded before display and put into the view the loader
					// reports, which is the avatar passed to displayImage below.
					Bitmap roundedCornerBitmap=UploadUtil.getRoundedCornerBitmap(bitmap);
					ImageView i= ((ImageView) view);
					i.setImageBitmap(roundedCornerBitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			};
			ImageLoader.getInstance().displayImage(url, avatar, VolleyUtil.iconOptions, imageLoadingListener);
		}
	}
	
	/**
	 * After confirmation it clears the app cache, empties three preference files (search keywords,
	 * default address, advertising) and resets the label to "0.0K" without measuring again. The
	 * image loader's memory and disk caches are then cleared on a separate thread.
	 */
	public void cleanCatch(View view) {
		DialogUtil.showCustomMsgDialog(this, "确认", "取消", "确认清除缓存？",
				new DialogListener() {
					@Override
					public void onClick() { // 点击确定后执行
						DataCleanManager.clearAllCache(AppSetActivity.this);
						SharedPreferences sharedPreferences=getSharedPreferences("listKeyword", MODE_PRIVATE);
						sharedPreferences.edit().clear().commit();
						SharedPreferences sharedPreferences2=getSharedPreferences("defaultAddress", MODE_PRIVATE);
						sharedPreferences2.edit().clear().commit();
						SharedPreferences sharedPreferences3=getSharedPreferences("advertising", MODE_PRIVATE);
						sharedPreferences3.edit().clear().commit();
						size.setText("0.0K");
						ToastCenterUtil.sucessShowShort(AppSetActivity.this, "清除成功");
						new Thread(){
							@Override
							public void run() {
								super.run();
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().clearDiskCache();
							}
						}.start();
					}
				}, new DialogListener() {
					@Override
					public void onClick() {}
				});
	}

	/**
	 * Same guard as in gotoPaySet, gotoCenter and toAddressPage: an empty user id opens
	 * LoginActivity instead of the target page.
	 */
	public void gotoSecurity(View v) {
		String userId = AppAplication.getInstance().getUserId_2();
		if (TextUtils.isEmpty(userId)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(AppSetActivity.this, AccountSecurityActivity.class));
		}
}

	public void gotoPaySet(View v) {
		String userId = AppAplication.getInstance().getUserId_2();
		if (TextUtils.isEmpty(userId)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(AppSetActivity.this, PaySetActivity.class));
		}
	}

	public void gotoCenter(View v) {
		String userId = AppAplication.getInstance().getUserId_2();
		if (TextUtils.isEmpty(userId)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, CustomerInfoActivity.class));
		}
	}

	/**
	 * gotoInfo and gotodownload open their pages without checking login.
	 */
	public void gotoInfo(View view) {
		startActivity(new Intent(this, APPInfoActivity.class));
	}
	public void gotodownload(View v) {
		startActivity(new Intent(this, OfflineLoadActivity.class));
	}
	/**
	 * 取货地点
	 * @param v
	 */
	public void toAddressPage(View v) {
		String userId = AppAplication.getInstance().getUserId_2();
		if (TextUtils.isEmpty(userId)) {
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			startActivity(new Intent(this, AddressListActivity.class).putExtra("resource", "set"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
