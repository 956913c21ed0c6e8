/*
 * Shows the points rules page. It sets the title text, makes the back button close the screen, and
 * loads into a WebView the URL held in the integral_role string resource.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

public class IntegralRoleActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_integral_role);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("积分规则");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.integral_role);
        WebSettings webSettings = webView.getSettings();
        // UTF-8 is used to decode pages that do not declare their own character set.
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The page address comes from a string resource rather than from the Intent.
        String url = getString(R.string.integral_role);
        webView.loadUrl(url);
    }
}
