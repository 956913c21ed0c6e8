/*
 * Shows one trade record passed in as intent extras by WalletDetailActivity. The expenditure
 * string "eds" is turned into one text line per entry, or, when it is empty, the name, amount and
 * status are joined into a single line.
 */
package com.ralsazo.cbyshare.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;

/**
 * 账单明细详情界面
 *
 */
public class WalletDetailDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView title_muddle_text, tv_water_number, tv_tradetime, tv_tradename, tv_tradesum, tv_tradeflat, tv_tradestatus, tv_tradebz;
    ImageView image_back;

    /**
     * All fields start empty. flat is built up in onCreate and shown in tv_tradeflat.
     */
    String number = "";
    String time = "";
    String name = "";
    String sum = "";
    String status = "";
    String note = "";
    String eds = "";
    String flat = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_detail_detail_activity);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("记录详情");
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);

        tv_water_number = (TextView) findViewById(R.id.tv_water_number);
        tv_tradetime = (TextView) findViewById(R.id.tv_tradetime);
        tv_tradename = (TextView) findViewById(R.id.tv_tradename);
        tv_tradesum = (TextView) findViewById(R.id.tv_tradesum);
        tv_tradeflat = (TextView) findViewById(R.id.tv_tradeflat);
        tv_tradestatus = (TextView) findViewById(R.id.tv_tradestatus);
        tv_tradebz = (TextView) findViewById(R.id.tv_tradebz);

        number = getIntent().getStringExtra("No.");
        time = getIntent().getStringExtra("time");
        name = getIntent().getStringExtra("name");
        sum = getIntent().getStringExtra("sum");
        status = getIntent().getStringExtra("status");
        note = getIntent().getStringExtra("note");
        eds = getIntent().getStringExtra("eds");


        // eds 形如 "渠道,金额,状态;渠道,金额,状态;"，每条明细占一行
        if (eds.equals("")) {
            // For example, name N, sum 10 and status S give "N¥10S".
            flat = name + "¥" + sum + status;
        } else {
            // The final ';' is removed before splitting on ';', so each array element is one
            // "sign,sum,status" entry.
            eds = eds.substring(0, eds.length() - 1);
            String[] entries = eds.split(";");
            for (int i = 0; i < entries.length; i++) {
                // For "a,10,ok" the inner loop builds " a", then " a ¥" after the first field,
                // then " a ¥ 10", then " a ¥ 10 ok". A newline is added after each entry.
                String[] fields = entries[i].split(",");
                String detail = "";
                for (int j = 0; j < fields.length; j++) {
                    String field = fields[j];
                    detail += " " + field;
                    if (j == 0) {
                        detail += " ¥";
                    }
                }
                flat += detail + "\n";
            }
        }

        // Logs every displayed value joined by ':', including the built flat text.
        Log.i("datatata", number + ":" + time + ":" + name + ":" + sum + ":" + flat + ":" + status + ":" + note);
        tv_water_number.setText(number);

        tv_tradetime.setText(time);
        tv_tradename.setText(name);
        tv_tradesum.setText(sum);
        tv_tradeflat.setText(flat);

        tv_tradestatus.setText(status);
        tv_tradebz.setText(note);


    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_back) {
            finish();

        } else if (id == R.id.back) {
            finish();

        }
    }

}
