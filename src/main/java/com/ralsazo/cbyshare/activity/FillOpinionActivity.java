/*
 * Collects free-text feedback and posts it with the customer id from SystemUtil, adding orderNum
 * only when the launching intent carries one. submit rejects blank text before any request is
 * made. The reply's status decides between closing the screen and showing the server's
 * description, and a failed request shows the server_error string.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 填写反馈: the text (and the order number the feedback home was given, if any) goes to the service.
 */
public class FillOpinionActivity extends BaseActivity {
    private Button backButton;
    private TextView titleMuddleText;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_opinion_fill);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("填写反馈");

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        content = (EditText) findViewById(R.id.opinion_content);
        findViewById(R.id.opinion_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed, so input made only of spaces counts as empty.
        String text = content.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastCenterUtil.warningShowShort(this, "请填写反馈内容");
            return;
        }
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("content", text);
        // Checks hasExtra, so an intent without orderNum sends no such field at all rather than an
        // empty one.
        if (getIntent().hasExtra("orderNum")) {
            params.addParameter("orderNum", getIntent().getStringExtra("orderNum"));
        }
        HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
        request.sendPostRequest(FillOpinionActivity.this, "http://ios.mobile.carshare.example/index-addCustOpinion", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt gives 0 when status is absent, so a reply without a status is taken as
                // success.
                if (jsonObject.optInt("status") == 0) {
                    ToastCenterUtil.sucessShowShort(FillOpinionActivity.this, "反馈已提交");
                    finish();
                } else {
                    // The screen stays open on a non-zero status, so the user can edit and resend.
                    ToastCenterUtil.warningShowShort(FillOpinionActivity.this, jsonObject.optString("description"));
                }
            }

            @Override
            public void onFailure() {
                ToastCenterUtil.errorShowShort(FillOpinionActivity.this, getResources().getString(R.string.server_error));
            }
        });
    }
}
