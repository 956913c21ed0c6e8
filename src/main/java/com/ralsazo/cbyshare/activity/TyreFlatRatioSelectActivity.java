/*
 * Shows a picker of tyre flat-ratio values, highlights the value passed in, and returns the tapped
 * one to the caller. onCreate adds rows to advanced_select_flatratio in this order: the 不限 row, 30
 * to 70 in steps of 5, then 52, giving 11 rows. A tap on any row returns its label under
 * "flatratioOne" with "tag" 2 and finishes; the closing loop marks the row whose label equals the
 * "flatRatioValueText" extra with red text and the redduigou image.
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

public class TyreFlatRatioSelectActivity extends BaseActivity {

    ImageView advanced_flatratioReturn;
    /**
     * Field loop counter; it ends at 75, so the listeners read the row text rather than i to get
     * their own value.
     */
    int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tyre_flatratio_select);

        advanced_flatratioReturn = (ImageView) findViewById(R.id.advanced_flatratio_return);
        advanced_flatratioReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Current choice from the caller, used only in the equals test at the end.
        String flatRatioValueText = intent.getStringExtra("flatRatioValueText");

        LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_flatratio);
        // Removing children first keeps the container limited to the 11 rows built here, all of
        // which the marking loop casts to RelativeLayout.
        group.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button flatratiobuxian = (Button) view.findViewById(R.id.size_select_value);
        flatratiobuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button flatratiobuxian = (Button)v.findViewById(R.id.size_select_value);
                Intent flatratioIntent = new Intent();
                flatratioIntent.putExtra("flatratioOne", flatratiobuxian.getText().toString());
                flatratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, flatratioIntent);
                finish();
            }
        });
        group.addView(view);
        // i<71 includes 70, so the steps are 30, 35, 40, 45, 50, 55, 60, 65 and 70: nine rows.
        for (i = 30; i<71; i += 5){
            View view1 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
            Button flatratiobuxian1 = (Button) view1.findViewById(R.id.size_select_value);
            flatratiobuxian1.setText(i+"");
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the label from the tapped row, so a tap on the 45 row returns "45"
                    // even though i has moved on.
                    Button flatratiobuxian1 = (Button)v.findViewById(R.id.size_select_value);
                    Intent flatratioIntent = new Intent();
                    flatratioIntent.putExtra("flatratioOne", flatratiobuxian1.getText().toString());
                    flatratioIntent.putExtra("tag", 2);
                    setResult(RESULT_OK, flatratioIntent);
                    finish();
                }
            });
            group.addView(view1);
        }
        // 52 is added after the loop, so it appears after 70 rather than between 50 and 55.
        View view2 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button flatratiobuxian2 = (Button) view2.findViewById(R.id.size_select_value);
        flatratiobuxian2.setText("52");
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button flatratiobuxian2 = (Button)v.findViewById(R.id.size_select_value);
                Intent flatratioIntent = new Intent();
                flatratioIntent.putExtra("flatratioOne", flatratiobuxian2.getText().toString());
                flatratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, flatratioIntent);
                finish();
            }
        });
        group.addView(view2);

        // Each child must be the RelativeLayout root of layout_one_size_select; labels are unique,
        // so at most one row is marked.
        for (int j = 0; j < group.getChildCount(); j++) {
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(j);
            Button flatratiobuxian1 = (Button) relativeLayout.findViewById(R.id.size_select_value);
            ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("flatRatioValueText", flatRatioValueText);
            LogUtils.i("flatratio1.getText()", flatratiobuxian1.getText().toString());
            // A null or unmatched extra leaves every row in its default look; "50" marks only the
            // 50 row.
            if (flatratiobuxian1.getText().toString().equals(flatRatioValueText)) {
                flatratiobuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
