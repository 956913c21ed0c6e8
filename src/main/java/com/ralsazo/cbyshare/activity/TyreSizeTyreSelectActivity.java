/*
 * Shows tyre sizes as tappable rows, "不限" followed by 14 through 22, and returns the tapped text
 * to the caller. Each row is inflated from layout_one_size_select and gets a listener that puts
 * its text under "sizetyreOne" with "tag" 2, calls setResult with RESULT_OK and closes the screen.
 * After the rows are built, a second pass marks in red the row whose text equals the
 * "sizeValueTyreText" extra.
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
 * 轮胎尺寸选择
 */
public class TyreSizeTyreSelectActivity extends BaseActivity {

    ImageView advanced_tyre_sizeReturn;
    /**
     * Loop counter kept as a field; the listeners don't read it, because by the time of a tap it
     * holds 23.
     */
    int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tyre_size_select);
        advanced_tyre_sizeReturn = (ImageView) findViewById(R.id.advanced_tyre_size_return);
        advanced_tyre_sizeReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String sizeValueTyreText = getIntent().getStringExtra("sizeValueTyreText");
        LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_tyre_size);
        // Clearing the group first means the marking pass below sees only the rows added here.
        group.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button sizetyrebuxian = (Button) view.findViewById(R.id.size_select_value);
        sizetyrebuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read back from the tapped row's own button, not from a variable
                // captured when the row was built.
                Button sizetyrebuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent sizetyreIntent = new Intent();
                sizetyreIntent.putExtra("sizetyreOne", sizetyrebuxian.getText().toString());
                sizetyreIntent.putExtra("tag", 2);
                setResult(RESULT_OK, sizetyreIntent);
                finish();
            }
        });
        group.addView(view);
        // The bound is exclusive, so i runs from 14 to 22, which gives nine numeric rows.
        for (i = 14; i < 23; i++) {
            View view1 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
            Button sizetyrebuxian1 = (Button) view1.findViewById(R.id.size_select_value);
            sizetyrebuxian1.setText("" + i);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading i here would return 23 for every row, since the loop has finished
                    // before any tap.
                    Button sizetyrebuxian1 = (Button) v.findViewById(R.id.size_select_value);
                    Intent sizetyreIntent = new Intent();
                    sizetyreIntent.putExtra("sizetyreOne", sizetyrebuxian1.getText().toString());
                    sizetyreIntent.putExtra("tag", 2);
                    setResult(RESULT_OK, sizetyreIntent);
                    finish();
                }
            });
            group.addView(view1);
        }
        for (int j = 0; j < group.getChildCount(); j++) {
            // The cast relies on the root of layout_one_size_select being a RelativeLayout.
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(j);
            Button sizetyrebuxian1 = (Button) relativeLayout.findViewById(R.id.size_select_value);
            final ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("sizeValueTyreText", sizeValueTyreText);
            LogUtils.i("sizetyre.getText()", sizetyrebuxian1.getText().toString());
            // If the extra is missing, equals(null) is false and no row is marked. Since no two
            // rows share a text, at most one row is marked.
            if (sizetyrebuxian1.getText().toString().equals(sizeValueTyreText)) {
                sizetyrebuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
