/*
 * Shows the purchase agreement in a WebView loaded from the address in a string resource, with
 * back closing the screen.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ralsazo.cbyshare.R;

public class BuyAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_agreement);
		
		WebView webView = (WebView) findViewById(R.id.buy_agreement);
	
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// JavaScript is enabled, so scripts on the loaded agreement page run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		    
		webView.loadUrl(getString(R.string.buy_agreement));
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void back(View v) {
		finish();
	}
	
}
