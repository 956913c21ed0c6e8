/*
 * Offers a choice list built in code: a 不限 row followed by 3孔 through 8孔, each inflated from the
 * shared row layout. Clicking a row returns its label under pcdholesiteOne with tag 2 and
 * RESULT_OK and closes the screen. The row whose label equals the pcdHoleSiteValueText extra is
 * marked red with a check image.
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

public class HubPcdHoleSiteSelectActivity extends BaseActivity {
    ImageView advanced_pcdholesite_return;
    /**
     * Loop counter kept as a field. It is 9 after the loop, so the handlers read the label from
     * the clicked view rather than from i.
     */
    int i;

    /** ************************ 所有activity的生命周期方法 ****************************************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hub_pcdholesite_select);
        /**********************高级按钮中的返回按钮************************************/
        advanced_pcdholesite_return = (ImageView) findViewById(R.id.advanced_pcdholesite_return);
        advanced_pcdholesite_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*****************从上一页面取出数据*******************/
        Intent intent = getIntent();
        // Null when the caller sends no selection, in which case no row is marked.
        String pcdHoleSiteValueText = intent.getStringExtra("pcdHoleSiteValueText");

        /******************动态add布局**********************/
        LinearLayout group = (LinearLayout)findViewById(R.id.advanced_select_pcdholesite);
        // Removes rows from the layout file so the group holds exactly the seven rows added below.
        group.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        View pcdholesiteview = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
        final Button pcdholesitebuxian = (Button) pcdholesiteview.findViewById(R.id.size_select_value);
        pcdholesitebuxian.setText("不限");
        //给布局加点击事件
        pcdholesiteview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button pcdholesitebuxian = (Button) v.findViewById(R.id.size_select_value);
                Intent pcdholesiteIntent = new Intent();
                pcdholesiteIntent.putExtra("pcdholesiteOne",pcdholesitebuxian.getText().toString());
                pcdholesiteIntent.putExtra("tag",2);
                setResult(RESULT_OK, pcdholesiteIntent);
                finish();
            }
        });
        //把布局添加到LinearLayout
        group.addView(pcdholesiteview);

        // i from 3 to 8 gives six rows, 3孔 to 8孔, after 不限 at index 0.
        for(i=3; i<9; i++){
            View sizeview = layoutInflater.inflate(R.layout.layout_one_size_select, group, false);
            final Button pcdholesitebuxian1 = (Button) sizeview.findViewById(R.id.size_select_value);
            pcdholesitebuxian1.setText(i+"孔");
            //给布局加点击事件
            sizeview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button pcdholesitebuxian1 = (Button) v.findViewById(R.id.size_select_value);
                    Intent pcdholesiteIntent = new Intent();
                    pcdholesiteIntent.putExtra("pcdholesiteOne",pcdholesitebuxian1.getText().toString());
                    pcdholesiteIntent.putExtra("tag",2);
                    setResult(RESULT_OK, pcdholesiteIntent);
                    finish();
                }
            });
            //把布局添加到LinearLayout
            group.addView(sizeview);
        }

        /******************为一级菜单中选中的项添加对勾**********************/
        for(int j=0; j < group.getChildCount(); j++){
            // The cast requires the row layout's root to stay a RelativeLayout.
            RelativeLayout relativeLayout = (RelativeLayout)group.getChildAt(j);
            Button pcdholesitebuxian1 = (Button)relativeLayout.findViewById(R.id.size_select_value);
            ImageView duigou = (ImageView)relativeLayout.findViewById(R.id.size_select_duigou);
            LogUtils.i("pcdHoleSiteValueText",pcdHoleSiteValueText);
            LogUtils.i("sizebuxian1.getText()",pcdholesitebuxian1.getText().toString());
            // Labels are unique, so at most one row is highlighted. Example: an extra of 5孔 marks
            // the child at index 3, after 不限, 3孔 and 4孔.
            if(pcdholesitebuxian1.getText().toString().equals(pcdHoleSiteValueText)){
                pcdholesitebuxian1.setTextColor(Color.RED);
                duigou.setImageResource(R.mipmap.redduigou);
            }
        }

    }
}
