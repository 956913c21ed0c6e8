/*
 * Shows the refund result screen, with the expected arrival time and, when present, a server
 * description taken from the launching intent. Both the confirm button and the back image send the
 * "depositbacksuccess" broadcast and then finish, which also closes DepositBackActivity through
 * its receiver.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

public class DepositBackSuccessActivity extends BaseActivity {

    ImageView image_back;
    TextView title_muddle_text;
    TextView tv_reach,tvDes;
    TextView tv_withdraw_ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_back_success_activity);

        String reach = getIntent().getStringExtra("reachTime");

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("退还押金");


        tv_reach = (TextView) findViewById(R.id.tv_reach);
        tv_reach.setText(reach);
        tvDes = (TextView) findViewById(R.id.tvDes);
        // The layout's own text is replaced only when the description extra is non-empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("description"))){

            tvDes.setText(getIntent().getStringExtra("description"));
        }

        tv_withdraw_ready = (TextView) findViewById(R.id.tv_withdraw_ready);
        // Broadcasting before finishing lets DepositBackActivity close too, so the user does not
        // land back on the submitted form.
        tv_withdraw_ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            Intent i = new Intent();
            i.setAction("depositbacksuccess");
            sendBroadcast(i);
            DepositBackSuccessActivity.this.finish();
            }
        });

        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction("depositbacksuccess");
                sendBroadcast(i);
                DepositBackSuccessActivity.this.finish();
            }
        });



    }

}
