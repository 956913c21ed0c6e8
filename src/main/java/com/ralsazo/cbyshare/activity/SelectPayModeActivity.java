/*
 * Shows the payment-mode selection layout and closes it when the finish text is tapped, applying
 * the close animation on exit.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

public class SelectPayModeActivity extends BaseActivity implements View.OnClickListener{

    TextView tv_sub_finish;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_select_pay_mode);
        tv_sub_finish=(TextView)findViewById(R.id.tv_sub_finish);
        tv_sub_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.tv_sub_finish){
            finish();
        }
    }

    /**
     * Because finish itself is overridden, the close animation also runs when finish is called
     * from anywhere other than the click handler.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.activity_close);
    }
}
