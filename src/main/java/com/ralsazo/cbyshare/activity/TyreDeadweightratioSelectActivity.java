/*
 * Builds a one-column picker of tyre deadweight-ratio values, marks the value the caller already
 * chose, and returns the tapped value as the activity result. onCreate inflates one
 * layout_one_size_select row per option into advanced_select_deadweightratio in a fixed order: the
 * 不限 row, 74, 77, the integers 81 to 116 without 83 and 113, then 115/113, 117/115, 9ZR, ZR and
 * 11O, which makes 42 rows. Each row's click listener reads the label back from the clicked row
 * and returns it under "deadweightratioOne" with "tag" 2. A final pass compares every label with
 * the "deadweightratioValueText" extra and turns the matching row red with the redduigou image.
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

public class TyreDeadweightratioSelectActivity extends BaseActivity {

    /**
     * Back button; tapping it finishes without calling setResult, so the caller receives
     * RESULT_CANCELED and no extras.
     */
    ImageView advanced_deadweightratioReturn;
    /**
     * Loop counter kept as a field; after the loop it stays at 117, so a listener that read it
     * would get 117 for every row, which is why each listener reads the button text instead.
     */
    int i;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_tyre_deadweightratio_select);

        advanced_deadweightratioReturn = (ImageView) findViewById(R.id.advanced_deadweightratio_return);
        advanced_deadweightratioReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent deadweightratiointent = getIntent();
        // Label of the caller's current choice; it is only compared by equals in the last loop, so
        // a null or unknown value leaves every row unmarked.
        String deadweightratioValueText = deadweightratiointent.getStringExtra("deadweightratioValueText");

        LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_deadweightratio);
        // Clears any children from the layout file so the container holds only the rows built
        // below, which the marking loop relies on when it casts and inspects every child.
        group.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();
        // attachToRoot is false so the row gets the container's layout params without being added
        // yet; addView attaches it at the end, so the order of these blocks is the on-screen
        // order.
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian = (Button) view.findViewById(R.id.size_select_value);
        deadweightratiobuxian.setText("不限");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener looks up the button inside the clicked row rather than using an
                // outer variable, so the returned string is exactly the label shown, e.g. "不限" or
                // "74".
                Button deadweightratiobuxian = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian.getText().toString());
                // Every row in this picker sends the same tag value 2, so only the label tells
                // which row was picked.
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                // Finishing right after setResult delivers the chosen label to the caller as soon
                // as one row is tapped.
                finish();
            }
        });
        group.addView(view);
        View view74 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian74 = (Button) view74.findViewById(R.id.size_select_value);
        deadweightratiobuxian74.setText("74");
        view74.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxian74 = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian74.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(view74);
        View view77 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian77 = (Button) view77.findViewById(R.id.size_select_value);
        deadweightratiobuxian77.setText("77");
        view77.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxian77 = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian77.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(view77);
        // Counts 81 through 116 (i<117) and skips 83 and 113, so 34 of the 36 values get rows:
        // ..., 82, 84, ..., 112, 114, 115, 116.
        for (i = 81; i<117; i++){
            if (i != 83 && i != 113){
                View view1 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
                Button deadweightratiobuxian1 = (Button) view1.findViewById(R.id.size_select_value);
                deadweightratiobuxian1.setText(i+"");
                // A new listener is created on each pass but none reads i; it recovers a label
                // such as "95" from the row itself.
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button deadweightratiobuxian1 = (Button) v.findViewById(R.id.size_select_value);
                        Intent deadweightratioIntent = new Intent();
                        deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian1.getText().toString());
                        deadweightratioIntent.putExtra("tag", 2);
                        setResult(RESULT_OK, deadweightratioIntent);
                        finish();
                    }
                });
                group.addView(view1);
            }
        }
        // Combined labels are plain strings; "115/113" differs from the "115" row built in the
        // loop, so only an exact "115/113" from the caller marks this row.
        View view115or113 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian115 = (Button) view115or113.findViewById(R.id.size_select_value);
        deadweightratiobuxian115.setText("115/113");
        view115or113.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxian115 = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian115.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(view115or113);
        View view117or115 = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian117 = (Button) view117or115.findViewById(R.id.size_select_value);
        deadweightratiobuxian117.setText("117/115");
        view117or115.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxian117 = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian117.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(view117or115);
        // The text rows 9ZR, ZR and 11O come last and, like the rest, are matched only by exact
        // string equality.
        View view9ZR = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian9ZR = (Button) view9ZR.findViewById(R.id.size_select_value);
        deadweightratiobuxian9ZR.setText("9ZR");
        view9ZR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxian9ZR = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian9ZR.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(view9ZR);
        View viewZR = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxianZR = (Button) viewZR.findViewById(R.id.size_select_value);
        deadweightratiobuxianZR.setText("ZR");
        viewZR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxianZR = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxianZR.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(viewZR);
        View view11o = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        Button deadweightratiobuxian11o = (Button) view11o.findViewById(R.id.size_select_value);
        deadweightratiobuxian11o.setText("11O");
        view11o.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button deadweightratiobuxian11o = (Button)v.findViewById(R.id.size_select_value);
                Intent deadweightratioIntent = new Intent();
                deadweightratioIntent.putExtra("deadweightratioOne", deadweightratiobuxian11o.getText().toString());
                deadweightratioIntent.putExtra("tag", 2);
                setResult(RESULT_OK, deadweightratioIntent);
                finish();
            }
        });
        group.addView(view11o);


        // Runs after all 42 rows are added; since every label is different, at most one row is
        // marked.
        for (int j = 0; j < group.getChildCount(); j++) {
            // The cast requires layout_one_size_select to have a RelativeLayout root; any other
            // root type throws ClassCastException here.
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(j);
            Button deadweightratiobuxian1 = (Button) relativeLayout.findViewById(R.id.size_select_value);
            ImageView duigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            // Logs the incoming value and each label on every pass, so the pair is logged 42 times
            // per launch.
            LogUtils.i("deadweighText", deadweightratioValueText);
            LogUtils.i("deadweightra.getText()", deadweightratiobuxian1.getText().toString());
            // The test is exact: "74" marks the 74 row, while "74 " or a null value marks none.
            if (deadweightratiobuxian1.getText().toString().equals(deadweightratioValueText)) {
                deadweightratiobuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }
    }
}
