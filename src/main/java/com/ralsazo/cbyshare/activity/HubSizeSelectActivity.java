/*
 * Lets the user pick a hub size and returns it to the caller as the activity result. onCreate
 * fills the advanced_select_size container with a no-limit row followed by one row per inch size.
 * Tapping a row returns its button text under sizeOne with tag 2 and finishes the activity. A
 * second pass over the container marks in red, with a check image, the row whose text equals the
 * sizeValueText extra.
 */
package com.ralsazo.cbyshare.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsazo.cbyshare.R;
import com.ralsazo.dataprocess.LogUtils;

public class HubSizeSelectActivity extends BaseActivity {
    ImageView advanced_sizeReturn;
    /**
     * Used only as the loop counter for the size rows.
     */
    int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hub_size_select);
        advanced_sizeReturn = (ImageView) findViewById(R.id.advanced_size_return);
        advanced_sizeReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        // If the extra is absent, this is null and no row gets marked, since equals(null) is
        // false.
        String sizeValueText = intent.getStringExtra("sizeValueText");
        final LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_size);
        // Clears the container first, so it holds only the rows added below.
        group.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button sizebuxian = (Button) view.findViewById(R.id.size_select_value);
        sizebuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is looked up from the clicked row view, so the text returned is the
                // row's current label.
                Button sizebuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent sizeIntent = new Intent();
                sizeIntent.putExtra("sizeOne", sizebuxian.getText().toString());
                sizeIntent.putExtra("tag", 2);
                HubSizeSelectActivity.this.setResult(RESULT_OK, sizeIntent);
                finish();
            }
        });
        group.addView(view);
        // Covers 8 to 26 inches but skips 9, 11, 23 and 25, which gives 15 rows labelled 8寸, 10寸,
        // 12寸 to 22寸, 24寸 and 26寸. Together with the no-limit row, the container ends up with 16
        // children.
        for (i = 8; i < 27; i++) {
            if (i != 9 && i != 11 && i != 23 && i != 25) {
                View v = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
                Button sizebuxian1 = (Button) v.findViewById(R.id.size_select_value);
                sizebuxian1.setText(i + "寸");
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button sizebuxian1 = (Button) v.findViewById(R.id.size_select_value);
                        Intent sizeIntent = new Intent();
                        sizeIntent.putExtra("sizeOne", sizebuxian1.getText().toString());
                        sizeIntent.putExtra("tag", 2);
                        HubSizeSelectActivity.this.setResult(RESULT_OK, sizeIntent);
                        finish();
                    }
                });
                group.addView(v);
            }
        }
        for (int j = 0; j < group.getChildCount(); j++) {
            // The cast assumes that each inflated row's root view is a RelativeLayout.
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(j);
            Button sizebuxian1 = (Button) relativeLayout.findViewById(R.id.size_select_value);
            ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("sizeValueText", sizeValueText);
            LogUtils.i("sizebuxian1.getText()", sizebuxian1.getText().toString());
            // The match is on exact text, including the 寸 suffix, so a bare number such as 17
            // would not match 17寸.
            if (sizebuxian1.getText().toString().equals(sizeValueText)) {
                sizebuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
