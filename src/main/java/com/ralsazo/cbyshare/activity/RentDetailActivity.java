/*
 * Shows the sharing guide: it enables JavaScript on a WebView, posts to the help endpoint, and
 * loads the returned openUrl, hiding the loading overlay only when a non-empty URL arrives. The
 * back image closes the screen.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/*
 * 租用规则的详细规则
 */
public class RentDetailActivity extends BaseActivity implements View.OnClickListener{
    WebView wv_rent_detail;
    ImageView image_back;
    View loading_layout;
    TextView title_muddle_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rent_detail_activity);
        wv_rent_detail = (WebView)findViewById(R.id.wv_rent_detail);
        // Set before any page loads, so the guide page can run scripts.
        wv_rent_detail.getSettings().setJavaScriptEnabled(true);
        loading_layout = findViewById(R.id.loading_layout);
        title_muddle_text = (TextView)findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("共享说明");
        image_back = (ImageView)findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        getData();
    }
    
    //加载租用指南
    public void getData(){
		RequestParams params = new RequestParams();
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		String url = "https://api.sharing.example:8443/appHelp/appHelp!getShareHelpProcess";
		ICallBack request = new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String url = jsonObject.optString("openUrl");
				// optString returns "" when openUrl is missing, so the loading overlay then stays
				// visible.
				if (!url.equals("")) {
					wv_rent_detail.loadUrl(url);
					loading_layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure() {
			}
		};
		httpUtils.sendMallPostSSLRequest(this, url, params, request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
    
}
