/*
 * Offers speed ratings as tappable rows, "不限", H, ZR, then R, S, T, V, W and Y. The tapped row's
 * text goes back to the caller under "speedratingOne" with "tag" 2 through setResult, and the
 * screen closes. All rows use the layout_one_size_select item. A final pass over the group marks
 * in red the row whose text equals the "speedRatingValueText" extra.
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

/**
 * 轮胎速度级别选择
 */
public class TyreSpeedRatingSelectActivity extends BaseActivity {

    ImageView advanced_speedratingReturn;
    /**
     * Loop counter for the letter rows, kept as a field. The listeners read their row's text
     * instead of it, because by the time of a tap it holds 'Z'.
     */
    char i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tyre_speedrating_select);
        advanced_speedratingReturn = (ImageView) findViewById(R.id.advanced_speedrating_return);
        advanced_speedratingReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent speedratingintent = getIntent();
        String speedRatingValueText = speedratingintent.getStringExtra("speedRatingValueText");
        LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_speedrating);
        // Clearing the group first makes the marking pass count only the rows added in this
        // method.
        group.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        //不限
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button speedratingbuxian = (Button) view.findViewById(R.id.size_select_value);
        speedratingbuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is looked up again from the tapped view, so each listener returns the
                // text of its own row.
                Button speedratingbuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent speedratingIntent = new Intent();
                speedratingIntent.putExtra("speedratingOne", speedratingbuxian.getText().toString());
                speedratingIntent.putExtra("tag", 2);
                setResult(RESULT_OK, speedratingIntent);
                finish();
            }
        });
        group.addView(view);
        //H
        View view2 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button speedratingbuxian2 = (Button) view2.findViewById(R.id.size_select_value);
        // H and ZR are added by hand ahead of the loop, so they appear before the letters R to Y
        // and out of alphabetical order.
        speedratingbuxian2.setText("H");
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button speedratingbuxian2 = (Button) v.findViewById(R.id.size_select_value);
                Intent speedratingIntent = new Intent();
                speedratingIntent.putExtra("speedratingOne", speedratingbuxian2.getText().toString());
                speedratingIntent.putExtra("tag", 2);
                setResult(RESULT_OK, speedratingIntent);
                finish();
            }
        });
        group.addView(view2);
        //ZR
        View view3 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button speedratingbuxian3 = (Button) view3.findViewById(R.id.size_select_value);
        speedratingbuxian3.setText("ZR");
        view3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button speedratingbuxian3 = (Button) v.findViewById(R.id.size_select_value);
                Intent speedratingIntent = new Intent();
                speedratingIntent.putExtra("speedratingOne", speedratingbuxian3.getText().toString());
                speedratingIntent.putExtra("tag", 2);
                setResult(RESULT_OK, speedratingIntent);
                finish();
            }
        });
        group.addView(view3);
        //大写字母R到Y，跳过U和X
        for (i = 'R'; i < 'Z'; i++) {
            // With 'Z' excluded the loop covers R through Y. Skipping U and X leaves six rows, R,
            // S, T, V, W and Y, which makes nine rows in all with the three added above.
            if (i != 'X' && i != 'U') {
                View view1 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
                Button speedratingbuxian1 = (Button) view1.findViewById(R.id.size_select_value);
                // Adding "" to the char gives a one-letter string, since a char joined with a
                // String is concatenated and not summed.
                speedratingbuxian1.setText(i + "");

                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's button is read here instead of i, which holds 'Z' for every
                        // row once the loop has ended.
                        Button speedratingbuxian1 = (Button) v.findViewById(R.id.size_select_value);
                        Intent speedratingIntent = new Intent();
                        speedratingIntent.putExtra("speedratingOne", speedratingbuxian1.getText().toString());
                        speedratingIntent.putExtra("tag", 2);
                        setResult(RESULT_OK, speedratingIntent);
                        finish();
                    }
                });
                group.addView(view1);
            }
        }
        for (int j = 0; j < group.getChildCount(); j++) {
            // The cast relies on every child of the group being an inflated layout_one_size_select
            // row with a RelativeLayout root.
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(j);
            Button speedratingbuxian1 = (Button) relativeLayout.findViewById(R.id.size_select_value);
            final ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("speedRatingValueText", speedRatingValueText);
            LogUtils.i("speedrating.getText()", speedratingbuxian1.getText().toString());
            // When the extra is missing, equals(null) is false and nothing is marked. The row
            // texts are all different, so a match marks one row.
            if (speedratingbuxian1.getText().toString().equals(speedRatingValueText)) {
                speedratingbuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
