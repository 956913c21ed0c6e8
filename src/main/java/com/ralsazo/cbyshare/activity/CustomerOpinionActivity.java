/*
 * Hub of the feedback screens: it opens either the phone feedback screen or the written feedback
 * form. If it was started with an "orderNum" extra, it passes that order number on to the written
 * form.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

/**
 * 用户反馈首页
 */
public class CustomerOpinionActivity extends BaseActivity {
    private TextView titleMuddleText;//标题
    private Button backButton;
    /**
     * Set only when the intent has an orderNum extra; goFillOpinion then forwards orderNum.
     */
    boolean hasOrder = false;//是否携带订单的编号
    String orderNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_opinion);
        //是否携带订单的编号
        if(getIntent()!=null){
            if(getIntent().hasExtra("orderNum")){
                orderNum = getIntent().getStringExtra("orderNum");
                hasOrder = true;
            }
        }
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("服务反馈");
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
     }
    public void goCallOpinion(View v){//进入电话反馈
        // No order number goes to the phone feedback screen; only the written form receives it.
        startActivity(new Intent(this, CallOpinionActivity.class));
    }

    public void goFillOpinion(View v){//填写反馈
        Intent intent = new Intent(this, FillOpinionActivity.class);
        if (hasOrder) {
            intent.putExtra("orderNum", orderNum);
        }
        startActivity(intent);
    }
}
