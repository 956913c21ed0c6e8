/*
 * Shows a past activity as two swipeable pages, all topics and award topics, both built from the
 * activity id in the intent. A highlight bar half the screen wide slides under the two tabs
 * following the pager scroll. currIndex holds the selected page, and setCheked colours the tab
 * labels to match. The all-topics fragment reports the banner image and links through dataBack,
 * which shows or hides the banner. A banner tap opens the activity page in a web view once a link
 * is known.
 */
package com.ralsazo.cbyshare.forum.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.BaseActivity;
import com.ralsazo.cbyshare.forum.controller.TopicSeenSqliteHelper;
import com.ralsazo.cbyshare.forum.view.adapter.TopicAdapter;
import com.ralsazo.cbyshare.forum.view.fragment.PastActivityAllTopicFragment;
import com.ralsazo.cbyshare.forum.view.fragment.PastActivityAwardTopicFragment;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 往期活动页面
 * 
 */
public class ShowPastActivityActivity extends BaseActivity implements View.OnClickListener,
        PastActivityAllTopicFragment.DataCallBack {
    /**
     * Read in onCreate before setViews, because both fragments are created with it.
     */
    String activtyId;
    String theme_img;
    TextView tvTitle;// 标题
    ImageView iv_showHuodong_yinyan;
    private TextView tab0;
    private TextView tab1;
    TopicAdapter adapter;
    private TextView barText;
    private ViewPager viewPager;
    int p = 1;
    int size = 20;
    String shareUrl;// 页面分享链接
    String activityUrl;// 活动链接
    String app_img;
    /**
     * Index of the selected page, 0 or 1; kept in step with the pager by onPageSelected and by tab
     * clicks.
     */
    private int currIndex = 0; // 当前页卡编号
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(); // 页卡视图集合
    TopicSeenSqliteHelper helper;// 帖子被看过状态的存储

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_past_activity);
        activtyId = getIntent().getStringExtra("activtyId");
        setViews();
        setListeners();
        // The title extra overrides the default title only when it is non-empty.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            tvTitle.setText("往期活动");
        } else {
            tvTitle.setText(getIntent().getStringExtra("title"));
        }
        if (helper == null) {
            helper = new TopicSeenSqliteHelper(this);
        }

    }

    /**
     * 初始化视图
     */
    private void setViews() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        iv_showHuodong_yinyan = (ImageView) findViewById(R.id.iv_showHuodongYinyan);
        tab0 = (TextView) findViewById(R.id.tab0);
        tab1 = (TextView) findViewById(R.id.tab1);
        barText = (TextView) findViewById(R.id.barText);

        Display currDisplay = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        currDisplay.getMetrics(displayMetrics);
        // Each tab takes half the width, so the bar is set to half the screen, e.g. 540 pixels on
        // a 1080-pixel display.
        int displayWidth = displayMetrics.widthPixels;
        int halfWidth = displayWidth / 2;
        ViewGroup.LayoutParams lp = barText.getLayoutParams();
        lp.width = halfWidth;
        barText.setLayoutParams(lp);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        PastActivityAllTopicFragment fragment0 = PastActivityAllTopicFragment.getInstance(activtyId);
        // Only the all-topics fragment is given this callback, so dataBack is fed from that page
        // alone.
        fragment0.setImgCallBack(this);
        PastActivityAwardTopicFragment fragment1 = PastActivityAwardTopicFragment.getInstance(activtyId);
        fragmentList.add(fragment0);
        fragmentList.add(fragment1);

        // List order fixes the page indexes: 0 is all topics, 1 is award topics, matching tab0 and
        // tab1.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));

        viewPager.setCurrentItem(0);// 设置显示第一个Fragment
        // currIndex is still 0 here, so the first tab starts highlighted.
        setCheked();

        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 视图的设置监听
     */
    private void setListeners() {
        findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_showHuodong_yinyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until dataBack has supplied a non-empty activity link.
                if (!TextUtils.isEmpty(activityUrl)) {
                    Intent intent = new Intent(ShowPastActivityActivity.this, WebviewShowActivity.class);
                    intent.putExtra("Title", "往期活动");
                    intent.putExtra("ShowLink", activityUrl);
                    intent.putExtra("shareUrl", shareUrl);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Redraws any attached adapter after a child screen returns, so changed topic state shows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A tab press only acts when the other page is current; setCurrentItem then moves the
        // pager and setCheked recolours the labels.
        if (v.getId() == R.id.tab0) {
            if (currIndex == 1) {
                currIndex = 0;
                viewPager.setCurrentItem(currIndex);
                setCheked();
            }
        } else if (v.getId() == R.id.tab1) {
            if (currIndex == 0) {
                currIndex = 1;
                viewPager.setCurrentItem(currIndex);
                setCheked();
            }
        }
    }

    /**
     * ViewPager滑动监听
     * 
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The margin follows the finger: moving right from page 0 at offset 0.5 with a
            // 540-pixel bar gives 0*540+540*0.5=270; moving back from page 1 at offset 0.25 gives
            // 1*540-(1-0.25)*540=135. The cast requires barText to sit in a RelativeLayout.
            RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) barText.getLayoutParams();
            if (currIndex == position) {
                ll.leftMargin = (int) (currIndex * barText.getWidth() + barText.getWidth() * positionOffset);
            } else if (currIndex > position) {
                ll.leftMargin = (int) (currIndex * barText.getWidth() - (1 - positionOffset) * barText.getWidth());
            }
            barText.setLayoutParams(ll);
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the index after a swipe settles so later scroll math and tab clicks use the
            // new page.
            currIndex = position;
            setCheked();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Fragment页面适配器
     * 
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keeps the same list the activity filled; page count and items are read from it directly.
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

    /**
     * 分享图片还有链接地址回调
     */
    @Override
    public void dataBack(String theme_img, String activityUrl, String shareUrl, String app_img) {
        // Stored so the banner click listener can use the latest links.
        this.theme_img = theme_img;
        this.activityUrl = activityUrl;
        this.shareUrl = shareUrl;
        this.app_img = app_img;
        if (!TextUtils.isEmpty(app_img)) {
            iv_showHuodong_yinyan.setVisibility(View.VISIBLE);
            // Loads app_img into the banner through a new BitmapUtils each time a callback
            // arrives.
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            bitmapUtils.display(iv_showHuodong_yinyan, app_img);
        } else {
            iv_showHuodong_yinyan.setVisibility(View.GONE);
        }
    }

    /**
     * 设置选中的tab
     */
    private void setCheked() {
        // Both labels are reset to grey and then only the current tab is turned red; an index
        // other than 0 or 1 leaves both grey.
        tab0.setTextColor(Color.parseColor("#666666"));
        tab1.setTextColor(Color.parseColor("#666666"));
        switch (currIndex) {
        case 0:
            tab0.setTextColor(Color.parseColor("#F52121"));
            break;
        case 1:
            tab1.setTextColor(Color.parseColor("#F52121"));
            break;
        }
    }
}
