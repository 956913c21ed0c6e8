/*
 * Collects a phone number or email for a product availability notice, stores both in the
 * shareNoticePhoneAndEmail preferences, and registers the notice with a remote endpoint. onCreate
 * reads the product, area and customer ids and prefills the fields from the saved values.
 * sendNotice validates the input, saves it, sends the request and, on a confirmed success, sets
 * result code 1 and closes. finish is overridden so the keyboard is hidden on every exit.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class StockNoticeActivity extends BaseActivity {
    ImageView detailpage_roll_back;
    EditText et_phone,et_mail;
    TextView tv_ok;
    String productid,custid;
    int areaid;
    private RequestQueue queue;
    /**
     * Holds the last submitted phone and email; the editor below is created once in onCreate and
     * reused by sendNotice.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_notice_activity);
        pref= getSharedPreferences("shareNoticePhoneAndEmail", MODE_PRIVATE);
        editor=pref.edit();

        queue = Volley.newRequestQueue(this);

        Intent intent=getIntent();
        // Falls back to a fixed area id when the extra is missing; sendNotice sends it as a
        // string.
        areaid= intent.getIntExtra("areaid", 110101);
        productid=intent.getStringExtra("productid");
        custid= AppAplication.getInstance().getUserId_2();
        String savedPhone=pref.getString("phone", "");
        String savedEmail=pref.getString("email", "");

        detailpage_roll_back= (ImageView) findViewById(R.id.detailpage_roll_back);
        detailpage_roll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_phone= (EditText) findViewById(R.id.et_phone);
        et_phone.setText(savedPhone);
        // Places the cursor after the prefilled text.
        et_phone.setSelection(et_phone.getText().length());
        et_mail= (EditText) findViewById(R.id.et_mail);
        et_mail.setText(savedEmail);
        et_mail.setSelection(et_mail.getText().length());
        tv_ok= (TextView) findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotice();
            }
        });
    }

    private void sendNotice() {
        String phone=et_phone.getText().toString().trim();
        String email=et_mail.getText().toString().trim();
        // At least one of phone or email must be non-blank after trimming; either one alone is
        // accepted.
        if(phone.equals("")&&email.equals("")){
            ToastCenterUtil.warningShowShort(this,"请输入手机号或邮箱");
        }else{
            // Values are saved before the request is sent, so they are prefilled next time even if
            // the request fails.
            editor.putString("phone", phone);
            editor.putString("email", email);
            editor.commit();
            RequestParams params = new RequestParams();
            params.addParameter("productid", productid);
            params.addParameter("type", "LEASE");
            params.addParameter("custid", custid);
            params.addParameter("areaid","" + areaid);
            params.addParameter("phone", phone);
            params.addParameter("email", email);
            params.addParameter("type", "NORMAL");
            String url = "http://ios.mobile.shop.example/appNotify/AppNotify!addNewNotify";
            HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(this, url, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject json) {
                    Log.i("预定",json.toString());
                    int status=json.optInt("status");
                    String description=json.optString("description");
                    // An empty server description is replaced by a generic message so the warning
                    // toasts below always have text.
                    if(TextUtils.isEmpty(description)){
                        description = "服务器异常，请稍后再试";
                    }
                    if(status==0){
                        // Success needs both status 0 and a response that is exactly the string
                        // "success"; anything else shows the description.
                        if(json.optString("response").equals("success")){
                            ToastCenterUtil.sucessShowShort(StockNoticeActivity.this, "提交成功");
                            // Result code 1 reports the submitted notice to the caller before
                            // closing.
                            setResult(1, new Intent());
                            finish();
                        }else{
                            ToastCenterUtil.warningShowShort(StockNoticeActivity.this, description);
                        }
                    }else{
                        ToastCenterUtil.warningShowShort(StockNoticeActivity.this, description);
                    }
                }
                @Override
                public void onFailure() {
                    ToastCenterUtil.errorShowLong(StockNoticeActivity.this, "服务器异常，请稍后再试");
                }
            });
        }
    }
    @Override
    public void finish() {
        // Hides the soft keyboard before the screen closes, including on the back icon and after a
        // successful submission.
        SystemUtil.hideInput(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }
}
