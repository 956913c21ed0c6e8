/*
 * Serves as the launch screen. On a fresh launch it makes the status and navigation bars
 * translucent, decides from the stored version whether to show a three-page guide pager or a short
 * splash, and requests runtime permissions at the same time. Both paths end in toMainActivity,
 * which passes the permission result and any launch data URI to MainActivity and finishes. The
 * permission callback sets isGetPermission, which toMainActivity reads, so its value depends on
 * whether the user answered before leaving this screen. The back key is swallowed for the whole
 * time this screen is shown.
 */
package com.ralsazo.cbyshare.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.DelayTask;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class OnStartActivity extends BaseActivity {
    /**
     * Set to true only in onRequestPermissionsResult when every requested permission except
     * WRITE_SETTINGS was granted, and read in toMainActivity.
     */
    private boolean isGetPermission = false;
    /**
     * Image ids for the guide pages; filled only on the first-launch path, and read by the adapter
     * and the page listener.
     */
    private List<Integer> drawableRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes at
        // once, so the existing task comes forward without replaying the splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);// 透明导航栏
            setContentView(R.layout.layout_guide_page);
            // checkFirst runs before checkPermissions, so the guide or splash timer is already
            // going while the permission dialog may be on screen.
            checkFirst();

            checkPermissions();
        }
    }

    /**
     * The same code is matched in onRequestPermissionsResult to recognise this request.
     */
    private static int PERMISSON_REQUESTCODE = 0;

    /**
     * 检查权限
     *
     */
    private void checkPermissions() {

        String[] NEEDED_PERMISSIONS = new String[]{Manifest.permission.WRITE_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,};

        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : NEEDED_PERMISSIONS) {
            // A permission is requested when it is not granted, or when it is granted but
            // shouldShowRequestPermissionRationale still returns true.
            if (ContextCompat.checkSelfPermission(OnStartActivity.this, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissonList.add(perm);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(OnStartActivity.this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        // When nothing needs requesting, no dialog appears and no callback arrives, so
        // isGetPermission stays false and MainActivity gets no "isGetPermission" extra.
        if (needRequestPermissonList != null && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(OnStartActivity.this,
                    needRequestPermissonList.toArray(new String[needRequestPermissonList.size()]), PERMISSON_REQUESTCODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            boolean flag = true;
            // grantResults and permissions are parallel arrays; a single denial other than
            // WRITE_SETTINGS clears the flag. An empty result array leaves the flag true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                        && !Manifest.permission.WRITE_SETTINGS.equals(permissions[i])) {
                    flag = false;
                }
            }
            if (flag) {
                LogUtils.i("checkPermissions", "needRequestPermissonList is get!");
                isGetPermission = true;
            }
        }
    }

    /**
     * Builds one page per id in drawableRes. Each page is inflated fresh and added to the
     * container, and instantiateItem returns the view itself, which is why isViewFromObject
     * compares by identity and destroyItem can remove the object directly.
     */
    class MyStartPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return drawableRes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.view_cardetail_img, null);
            ImageView item_imageview = (ImageView)view.findViewById(R.id.item_imageview);
            item_imageview.setImageResource(drawableRes.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

    }

    private void checkFirst() {
        // The guide shows whenever the stored start_version differs from the current version, so
        // after an install or an upgrade. The current version is then saved so the next launch
        // takes the splash path.
        SharedPreferences pre = getSharedPreferences("startParams", MODE_PRIVATE);
        if (pre != null) {

            String start_version = pre.getString("start_version", "");
            if (!start_version.equals(SystemUtil.getVersion(context))) {
                showFirst(true);
            } else {
                showFirst(false);
            }
        } else {
            showFirst(true);
        }
        SharedPreferences.Editor editor = pre.edit();

        editor.putString("start_version", SystemUtil.getVersion(context));
        // commit writes synchronously, so the version is stored before this method returns.
        editor.commit();
    }

    private void showFirst(boolean isFirst) {
        final ImageView start_page = (ImageView)findViewById(R.id.start_page);
        RelativeLayout startPagerLayout = (RelativeLayout)findViewById(R.id.startPagerLayout);
        ViewPager startPager = (ViewPager)findViewById(R.id.startPager);
        final ImageView intoAPP = (ImageView)findViewById(R.id.intoAPP);

        if (isFirst) {
            LogUtils.i("showFirst", "首次启动APP");
            drawableRes = new ArrayList<>();
            drawableRes.add(R.mipmap.start_page1);
            drawableRes.add(R.mipmap.start_page2);
            drawableRes.add(R.mipmap.start_page3);
            start_page.setVisibility(View.GONE);// 隐藏启动页
            startPagerLayout.setVisibility(View.VISIBLE);
            startPager.setAdapter(new MyStartPageAdapter());

            // One dot is added per page, all drawn as not current, then dot 0 is marked current to
            // match the pager's starting page.
            final LinearLayout guide = (LinearLayout)findViewById(R.id.imageGroup);
            guide.removeAllViews();
            for (int i = 0; i < drawableRes.size(); i++) {
                ImageView imageView = new ImageView(guide.getContext());
                setGuideMargins(imageView, false);
                guide.addView(imageView);
            }
            ImageView imageView = (ImageView)guide.getChildAt(0);
            setGuideMargins(imageView, true);
            // 监听页面改变
            startPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Redraws every dot so only the selected page's dot uses the wide current
                    // style.
                    for (int i = 0; i < drawableRes.size(); i++) {
                        ImageView imageView = (ImageView)guide.getChildAt(i);
                        if (i == position) {
                            setGuideMargins(imageView, true);
                        } else {
                            setGuideMargins(imageView, false);
                        }
                    }
                    // Only the last page (index 2 with three images) shows the enter button, so
                    // the user must swipe through the guide to reach MainActivity; leaving the
                    // last page hides the button again.
                    if (position == drawableRes.size() - 1) {
                        // Slides the button from one of its own heights above its place down to
                        // its place, over 300 ms.
                        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
                                Animation.RELATIVE_TO_SELF, -0f);
                        translateAnimation.setDuration(300);
                        intoAPP.startAnimation(translateAnimation);
                        intoAPP.setVisibility(View.VISIBLE);
                        intoAPP.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toMainActivity();
                            }
                        });
                    } else {
                        intoAPP.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            LogUtils.i("showFirst", "非首次启动APP");
            start_page.setVisibility(View.VISIBLE);// 显示启动页
            startPagerLayout.setVisibility(View.GONE);
            // On the splash path nothing is shown but the start image; toMainActivity runs when
            // the DelayTask, given 1000, calls deal.
            new DelayTask(1000, new DelayTask.ICallBack() {
                @Override
                public void deal() {
                    toMainActivity();
                }
            }).execute();
        }
    }

    /**
     * The current dot uses changyuandian at 26 by 16 pixels, the others yuandian at 16 by 16, each
     * with 5 pixel margins left and right.
     */
    private void setGuideMargins(ImageView imageView, boolean isCurrent) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams layoutParams;
        if (isCurrent) {
            imageView.setImageResource(R.mipmap.changyuandian);
            layoutParams = new LinearLayout.LayoutParams(26, 16);
        } else {
            imageView.setImageResource(R.mipmap.yuandian);
            layoutParams = new LinearLayout.LayoutParams(16, 16);
        }
        layoutParams.setMargins(5, 0, 5, 0);
        imageView.setLayoutParams(layoutParams);
    }

    public void toMainActivity() {
        Intent mainIntent = new Intent(activity, MainActivity.class);
        // The extra is added only when permissions were granted, so MainActivity sees no extra
        // otherwise.
        if (isGetPermission) {
            mainIntent.putExtra("isGetPermission", isGetPermission);
        }
        try {
            // When the launch intent has no data URI, getData returns null and toString throws;
            // the catch then skips the "scheme" extra.
            String url = getIntent().getData().toString();
            if (!TextUtils.isEmpty(url)) {
                mainIntent.putExtra("scheme", url);
            }

        } catch (Exception e) {
            //无数据
        }

        // This screen finishes right after starting MainActivity, so it does not stay on the back
        // stack.
        startActivity(mainIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes no further, so the user cannot leave during the splash or
        // guide.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
