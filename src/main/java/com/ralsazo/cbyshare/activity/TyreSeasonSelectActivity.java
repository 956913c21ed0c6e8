/*
 * Offers a three-row season picker, 不限, 夏季 and 冬季, and sends the tapped label back to the caller
 * as the activity result. The rows are inflated from layout_one_size_select into
 * advanced_select_season in that order; each row's listener returns its own label under
 * "seasonOne" with "tag" 2 and finishes. The last loop compares every label with the
 * "seasonValueText" extra and marks the match with red text and the redduigou image.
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

public class TyreSeasonSelectActivity extends BaseActivity {

    ImageView advanced_seasonReturn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tyre_season_select);

        advanced_seasonReturn = (ImageView) findViewById(R.id.advanced_season_return);
        // Finishes with no setResult, so the caller gets RESULT_CANCELED and no "seasonOne" extra.
        advanced_seasonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Current choice from the caller, used only in the equals test below; null or a label that
        // is none of the three rows marks nothing.
        String seasonValueText = intent.getStringExtra("seasonValueText");

        LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_season);
        // Clearing first makes the container hold exactly the three rows added below, so the
        // marking loop sees only rows it can cast.
        group.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();
        // attachToRoot is false; addView adds each row at the end, so the add order is the display
        // order.
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button seasonbuxian = (Button) view.findViewById(R.id.size_select_value);
        seasonbuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the label from the clicked row rather than an outer variable means the
                // returned value is whatever text the row shows, e.g. "不限".
                Button seasonbuxian = (Button)v.findViewById(R.id.size_select_value);
                Intent seasonIntent = new Intent();
                seasonIntent.putExtra("seasonOne", seasonbuxian.getText().toString());
                // All three rows send tag 2, so the label alone distinguishes the choice.
                seasonIntent.putExtra("tag", 2);
                setResult(RESULT_OK, seasonIntent);
                finish();
            }
        });
        group.addView(view);

        View view1 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button seasonbuxian1 = (Button) view1.findViewById(R.id.size_select_value);
        seasonbuxian1.setText("夏季");
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button seasonbuxian1 = (Button)v.findViewById(R.id.size_select_value);
                Intent seasonIntent = new Intent();
                seasonIntent.putExtra("seasonOne", seasonbuxian1.getText().toString());
                seasonIntent.putExtra("tag", 2);
                setResult(RESULT_OK, seasonIntent);
                finish();
            }
        });
        group.addView(view1);

        View view2 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button seasonbuxian2 = (Button) view2.findViewById(R.id.size_select_value);
        seasonbuxian2.setText("冬季");
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button seasonbuxian2 = (Button)v.findViewById(R.id.size_select_value);
                Intent seasonIntent = new Intent();
                seasonIntent.putExtra("seasonOne", seasonbuxian2.getText().toString());
                seasonIntent.putExtra("tag", 2);
                setResult(RESULT_OK, seasonIntent);
                finish();
            }
        });
        group.addView(view2);

        // Walks all three rows; each child must be the RelativeLayout root of
        // layout_one_size_select for the cast to succeed.
        for (int i = 0; i < group.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(i);
            Button seasonBuxian = (Button) relativeLayout.findViewById(R.id.size_select_value);
            ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("seasonValueText", seasonValueText);
            LogUtils.i("seasonBuxian.getText()", seasonBuxian.getText().toString());
            // Exact string equality, and the three labels differ, so at most one row turns red.
            if (seasonBuxian.getText().toString().equals(seasonValueText)) {
                seasonBuxian.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
