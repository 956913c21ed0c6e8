/*
 * Fetches the signed-in customer's referral link from a server and lets the user hand it to a
 * share screen. onCreate binds the views, reads the customer ID and calls init, which sends the
 * request through the inner UserRecommend only when a network is connected. The success callback
 * writes the link into the url field and shows it in a read-only text box. The share button reads
 * that same field and opens ThirdShareActivity with the link and fixed title, image and
 * description, so sharing works only after a successful response.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class RecommendActivity extends BaseActivity implements View.OnClickListener{
	private ImageView recommend_imageView;
	private Button share;
	private Button backButton;
	private EditText recommendUrl;
	private String custId;
	/**
	 * Stays null until a successful response fills it, so onClick refuses to share before then.
	 */
	private String url;
	private TextView titleMuddleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("推荐好友");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		recommend_imageView = (ImageView) findViewById(R.id.recommend_imageView);
		share = (Button) findViewById(R.id.recommend_share);
		share.setOnClickListener(this);
		recommendUrl = (EditText) findViewById(R.id.recommend_url);
		// Disabled so the fetched link is shown for display only and cannot be edited.
		recommendUrl.setEnabled(false);
		// Must be read before init, because UserRecommend sends this value as both "id" and
		// "oauthId".
		custId = SystemUtil.getCustomerID(this);
		init();
	}
	private void init() {
		// With no connection no request is made, url stays null and the share button only shows a
		// warning.
		if (SystemUtil.isNetworkConnected(this)) {
			new UserRecommend(custId).getRecommendUrlById();
		} else {
			ToastCenterUtil.warningShowLong(this,getResources().getString(R.string.network_connected_error));
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recommend_share:
			// 第三方分享
			if(!TextUtils.isEmpty(url)){
				Intent shareIntent=new Intent(activity,ThirdShareActivity.class);
				shareIntent.putExtra("shareType", "shareFriends");
				shareIntent.putExtra("title","好友邀请你加入轮享");
				shareIntent.putExtra("imagePath","http://img.shop.example/BANNER/share_logo.png");
				shareIntent.putExtra("webpageUrl", url);
				shareIntent.putExtra("description", "轮享推出共享轮毂，以“共享”的方式，享受高品质轮毂车辆带来的全新体验感。");
				startActivity(shareIntent);
			} else{
				ToastCenterUtil.warningShowLong(this,"暂无可用分享的url");
			}
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	private class UserRecommend {
		private String custid;
		/**
		 * A field initializer, so the token is read once, when the object is constructed in init.
		 */
		String oauthToken = SystemUtil.getOauthToken(RecommendActivity.this);

		public UserRecommend(String custid) {
			this.custid = custid;
		}

		private String getUrl() {
			String url = "https://api.shop.example:8443/user-getReferralCode";
			LogUtils.i("推荐码的url", url);
			return url;
		}

		private void getRecommendUrlById() {
			RequestParams params = new RequestParams();
			params.addParameter("id", custid);
			params.addParameter("oauth_token", oauthToken);
			params.addParameter("oauthId", custid);
			params.addParameter("phoneType", "android");
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendMallGetSSLRequest(RecommendActivity.this, getUrl(), params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject response) {
					try {
						LogUtils.i("推荐码：", response.toString());
						String status = response.optString("status");
						// Counts as success only when status passes StringUtil.isShow, equals "0"
						// and the body has no "retcode" key. For example,
						// {"status":"0","retcode":1} falls to the else branch and shows the
						// server's description.
						if (StringUtil.isShow(status) && "0".equals(status) && !response.has("retcode")) {
							JSONObject recommendJson = response.optJSONObject("response");
							// If "response" is absent, recommendJson is null and optString throws
							// before url is assigned. The catch below then only logs the error.
							url=recommendJson.optString("url");
							recommendUrl.setText(url);
						} else{
							ToastCenterUtil.warningShowLong(RecommendActivity.this,response.optString("description"));
						}
					} catch (Exception e) {
						// Parse errors are logged, not shown to the user, and url keeps its
						// previous value.
						LogUtils.i("首页推荐码：", e.getMessage());
					}
				}
				@Override
				public void onFailure() {
					// On request failure only a generic server error is shown; url is not changed.
					ToastCenterUtil.warningShowLong(RecommendActivity.this,getResources().getString(R.string.server_error));
				}
			});
		}

	}
	
}
