/*
 * Lists tread widths as tappable rows: "不限", then 155 to 295 in steps of 10, then 315. The chosen
 * text goes back under "treadwidthOne" with "tag" 2 through setResult before the screen closes.
 * All rows use layout_one_size_select and the same kind of listener. A last pass marks in red the
 * row whose text equals the "treadWidthValueText" extra.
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
 * 轮胎胎面宽度选择
 */
public class TyreTreadWidthSelectActivity extends BaseActivity {

    ImageView advanced_treadwidthReturn;
    /**
     * Loop counter kept as a field; when the loop ends it holds 305, so no listener reads it.
     */
    int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tyre_treadwidth_select);
        advanced_treadwidthReturn = (ImageView) findViewById(R.id.advanced_treadwidth_return);
        advanced_treadwidthReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String treadWidthValueText = getIntent().getStringExtra("treadWidthValueText");
        LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_treadwidth);
        // The group is emptied first, so the child count and the marking pass cover only the rows
        // built here.
        group.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        //不限
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button treadbuxian = (Button) view.findViewById(R.id.size_select_value);
        treadbuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button treadwidthbuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent treadwidthIntent = new Intent();
                treadwidthIntent.putExtra("treadwidthOne", treadwidthbuxian.getText().toString());
                treadwidthIntent.putExtra("tag", 2);
                setResult(RESULT_OK, treadwidthIntent);
                finish();
            }
        });
        group.addView(view);
        //中间数字
        for (i = 155; i < 296; i = i + 10) {
            View view1 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
            Button treadbuxian1 = (Button) view1.findViewById(R.id.size_select_value);
            treadbuxian1.setText("" + i);
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value comes from the tapped row's button; reading i here would give 305
                    // for every row.
                    Button treadwidthbuxian1 = (Button) v.findViewById(R.id.size_select_value);
                    Intent treadwidthIntent = new Intent();
                    treadwidthIntent.putExtra("treadwidthOne", treadwidthbuxian1.getText().toString());
                    treadwidthIntent.putExtra("tag", 2);
                    setResult(RESULT_OK, treadwidthIntent);
                    finish();
                }
            });
            group.addView(view1);
        }
        //最后一个315
        View view2 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button treadbuxian2 = (Button) view2.findViewById(R.id.size_select_value);
        // 315 is added on its own right after 295, so 305 is not among the choices.
        treadbuxian2.setText("315");
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button treadwidthbuxian2 = (Button) v.findViewById(R.id.size_select_value);
                Intent treadwidthIntent = new Intent();
                treadwidthIntent.putExtra("treadwidthOne", treadwidthbuxian2.getText().toString());
                treadwidthIntent.putExtra("tag", 2);
                setResult(RESULT_OK, treadwidthIntent);
                finish();
            }
        });
        group.addView(view2);
        for (int j = 0; j < group.getChildCount(); j++) {
            // The cast relies on each row's root view being a RelativeLayout.
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(j);
            Button treadbuxian1 = (Button) relativeLayout.findViewById(R.id.size_select_value);
            final ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("treadWidthValueText", treadWidthValueText);
            LogUtils.i("treadbuxian1.getText()", treadbuxian1.getText().toString());
            // A missing extra never equals a row's text, so no row is marked. Since all texts
            // differ, a match marks exactly one row.
            if (treadbuxian1.getText().toString().equals(treadWidthValueText)) {
                treadbuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
