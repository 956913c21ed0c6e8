/*
 * Hosts three MyMsgFragment pages, built with indexes 0, 1 and 2, in a ViewPager with three tab
 * labels and a bar under them. currIndex is the shared state: tab clicks and page selection both
 * set it, setCheked colours the matching tab, and the scroll listener reads it to slide the bar.
 * The bar is one third of the screen width, so a left margin in multiples of its width lines up
 * with the tab for a page.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.view.fragment.MyMsgFragment;

import java.util.ArrayList;

/**
 * 我的消息
 */
public class MyMessagesActivity extends BaseActivity {
    private TextView tab0;
    private TextView tab1;
    private TextView tab2;
    private TextView barText;
    private ViewPager viewPager;
    private int currIndex = 0;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_my_msg);
        initView();
    }

    private void initView() {

        findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tab0 = (TextView) findViewById(R.id.tab0);
        // Each TabListener index equals the pager position of the fragment built with that same
        // index.
        tab0.setOnClickListener(new TabListener(0));
        tab1 = (TextView) findViewById(R.id.tab1);
        tab1.setOnClickListener(new TabListener(1));
        tab2 = (TextView) findViewById(R.id.tab2);
        tab2.setOnClickListener(new TabListener(2));
        barText = (TextView) super.findViewById(R.id.barText);
        Display display = getWindow().getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Example: a 1080-pixel-wide screen gives a bar 360 pixels wide, one per tab.
        int tabLineLength = outMetrics.widthPixels / 3;
        ViewGroup.LayoutParams lp = barText.getLayoutParams();
        lp.width = tabLineLength; // 初始滚动条宽
        barText.setLayoutParams(lp);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        //设置viewPager的adapter
        fragmentList = new ArrayList<>();
        // The list is rebuilt here, and the adapter holds this new instance; the order of the adds
        // fixes which page each position shows.
        fragmentList.add(MyMsgFragment.newInstance(0));
        fragmentList.add(MyMsgFragment.newInstance(1));
        fragmentList.add(MyMsgFragment.newInstance(2));
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        //设置当前位置
        viewPager.setCurrentItem(0);
        // currIndex is still 0 here, so tab0 starts highlighted to match page 0.
        setCheked();
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * fragment 适配器
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages are served straight from this list by position, so getCount and getItem follow its
         * size and order.
         */
        ArrayList<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
    }

    //设置完成当前颜色
    private void setCheked() {
        // Resets all three tabs to grey, then highlights the one at currIndex; an index outside 0
        // to 2 leaves all three grey.
        tab0.setTextColor(Color.parseColor("#666666"));
        tab1.setTextColor(Color.parseColor("#666666"));
        tab2.setTextColor(Color.parseColor("#666666"));
        switch (currIndex) {
            case 0:
                tab0.setTextColor(Color.parseColor("#F52121"));
                break;
            case 1:
                tab1.setTextColor(Color.parseColor("#F52121"));
                break;
            case 2:
                tab2.setTextColor(Color.parseColor("#F52121"));
                break;
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The cast requires barText's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText.getLayoutParams();
            // 相关坐标还要考虑滚动条本身的宽
            if (currIndex == position) {
                // Example: currIndex 1, bar width 360 and offset 0.5 give a margin of 360 + 180 =
                // 540 while swiping toward page 2.
                ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * positionOffset);
            } else if (currIndex > position) {
                // Example: currIndex 1, position 0 and offset 0.25 give 360 − 0.75 × 360 = 90
                // while swiping back toward page 0.
                ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - positionOffset) * barText.getWidth());
            }
            barText.setLayoutParams(ll);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currIndex in step with swipes, so the tab colour and the bar arithmetic follow
            // the visible page.
            currIndex = position;
            setCheked();

        }

    }

    /**
     * 点击tab切换
     */
    class TabListener implements View.OnClickListener {
        private int index = 0;

        public TabListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Sets currIndex and recolours the tabs directly, instead of depending only on
            // onPageSelected.
            viewPager.setCurrentItem(index);
            currIndex = index;
            setCheked();
        }
    }
}
