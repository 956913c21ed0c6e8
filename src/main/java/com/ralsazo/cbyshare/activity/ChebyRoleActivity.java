package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

/**
 * Shows the user service agreement read during registration, in a WebView loaded from the URL in
 * the cheby_role string resource.
 */
public class ChebyRoleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cheby_role);
        ((TextView) findViewById(R.id.title_muddle_text)).setText("用户协议");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.cheby_role);
        // Applies only when the loaded page declares no charset of its own; the agreement text is
        // then read as UTF-8.
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // The agreement address comes from a string resource, not from code.
        webView.loadUrl(getString(R.string.cheby_role));
    }
}
