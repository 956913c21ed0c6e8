/*
 * Builds a fixed list of option rows in code and returns the one the user taps to the calling
 * screen. Each row is the same inflated layout with its label set on the button. A click on any
 * row reads that label back from the row and finishes with RESULT_OK, putting the label under
 * BannerOne together with tag 2. After all rows are added, the row whose label equals the
 * bannerValueText extra gets red text and a check image.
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

public class HubBannerSelectActivity extends BaseActivity {
    ImageView advanced_bannerReturn;
    /**
     * Loop counters kept as fields. No click handler reads them, which matters because by the time
     * a row is clicked i is 16 and j is 11.
     */
    int i,j;

    /** ************************ 所有activity的生命周期方法 ****************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hub_banner_select);
        /**********************高级按钮中的返回按钮************************************/
        advanced_bannerReturn = (ImageView) findViewById(R.id.advanced_banner_return);
        advanced_bannerReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*****************从上一页面取出数据*******************/
        Intent bannerintent = getIntent();
        // Label of the currently selected option sent by the caller; if it is absent it is null,
        // and no row gets marked.
        String bannerValueText = bannerintent.getStringExtra("bannerValueText");

        /******************动态add布局**********************/
        LinearLayout group = (LinearLayout)findViewById(R.id.advanced_select_banner);
        // Clears any rows from the layout file so only the rows built here appear, in the order
        // they are added.
        group.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Passing group with attachToRoot false applies the group's layout params to the row
        // without attaching it; addView attaches it later.
        View view = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button bannerbuxian = (Button) view.findViewById(R.id.size_select_value);
        bannerbuxian.setText("不限");
        //给布局加点击事件
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button bannerbuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent bannerIntent = new Intent();
                bannerIntent.putExtra("BannerOne", bannerbuxian.getText().toString());
                bannerIntent.putExtra("tag", 2);
                setResult(RESULT_OK, bannerIntent);
                finish();
            }
        });
        //把布局添加到LinearLayout
        group.addView(view);

        // Skipping 9 and 11 to 14 yields the labels 5幅, 6幅, 7幅, 8幅, 10幅 and 15幅.
        for(i=5; i<16; i++){
            if(i!=9 && i!=11 && i!=12 && i!=13 && i!=14){
                View sizeview = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
                final Button sizebuxian = (Button) sizeview.findViewById(R.id.size_select_value);
                sizebuxian.setText(i+"幅");
                //给布局加点击事件
                sizeview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button Bannerbuxian = (Button) v.findViewById(R.id.size_select_value);
                        Intent bannerIntent = new Intent();
                        bannerIntent.putExtra("BannerOne", Bannerbuxian.getText().toString());
                        bannerIntent.putExtra("tag", 2);
                        setResult(RESULT_OK, bannerIntent);
                        finish();
                    }
                });
                //把布局添加到LinearLayout
                group.addView(sizeview);
            }
        }

        // Skipping 8 and 9 yields 双4幅 to 双7幅 and then 双10幅.
        for(j = 4; j < 11; j++){
            if(j!=8 && j!=9){
                View bannersizeview = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
                final Button bannerbuxian2 = (Button) bannersizeview.findViewById(R.id.size_select_value);
                bannerbuxian2.setText("双"+j+"幅");
                //给布局加点击事件
                bannersizeview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button bannerbuxian = (Button) v.findViewById(R.id.size_select_value);
                        Intent bannerIntent = new Intent();
                        bannerIntent.putExtra("BannerOne", bannerbuxian.getText().toString());
                        bannerIntent.putExtra("tag", 2);
                        setResult(RESULT_OK, bannerIntent);
                        finish();
                    }
                });
                //把布局添加到LinearLayout
                group.addView(bannersizeview);
            }
        }

        // Two fixed rows close the list, giving fourteen rows in all: 不限, six single counts, five
        // 双 counts, 多5幅 and 多幅.
        View duoView = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button bannerbuxian3 = (Button) duoView.findViewById(R.id.size_select_value);
        bannerbuxian3.setText("多5幅");
        //给布局加点击事件
        duoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button bannerbuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent bannerIntent = new Intent();
                bannerIntent.putExtra("BannerOne", bannerbuxian.getText().toString());
                bannerIntent.putExtra("tag", 2);
                setResult(RESULT_OK, bannerIntent);
                finish();
            }
        });
        //把布局添加到LinearLayout
        group.addView(duoView);

        View dView = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button bannerbuxian4 = (Button) dView.findViewById(R.id.size_select_value);
        bannerbuxian4.setText("多幅");
        //给布局加点击事件
        dView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button bannerbuxian4 = (Button) v.findViewById(R.id.size_select_value);
                Intent bannerIntent = new Intent();
                bannerIntent.putExtra("BannerOne", bannerbuxian4.getText().toString());
                bannerIntent.putExtra("tag", 2);
                setResult(RESULT_OK, bannerIntent);
                finish();
            }
        });
        //把布局添加到LinearLayout
        group.addView(dView);



        /******************为一级菜单中选中的项添加对勾**********************/
        for(int z=0; z < group.getChildCount(); z++){
            // Every row added above must keep a RelativeLayout as the root of its layout, or this
            // cast throws.
            RelativeLayout relativeLayout = (RelativeLayout) group.getChildAt(z);
            Button BannerbuxianChild = (Button) relativeLayout.findViewById(R.id.size_select_value);
            ImageView Bannerduigou = (ImageView) relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("bannerValueText",bannerValueText);
            LogUtils.i("Bannerchild.getText()",BannerbuxianChild.getText().toString());

            // The match is on exact label text, so the caller must pass a label as shown, such as
            // 双5幅. All labels differ, so at most one row is marked.
            if(BannerbuxianChild.getText().toString().equals(bannerValueText)){
                BannerbuxianChild.setTextColor(Color.RED);
                Bannerduigou.setImageResource(R.mipmap.redduigou);
            }
        }

    }

}
