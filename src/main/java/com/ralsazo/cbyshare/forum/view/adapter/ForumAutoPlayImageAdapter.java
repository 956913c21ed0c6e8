/*
 * Pages a list of ModuleBanner through a PagerAdapter that reports 2000 pages per banner, mapping
 * each page position to a banner by position modulo the list size so paging appears endless. A
 * page click acts on the banner's show type: "appWeb" opens WebviewShowActivity with activity and
 * user ids appended to the url, "app" opens BolejiangActivity, both only when logged in, and "web"
 * opens WebviewShowActivity with the url and share url without a login check. Touches and focus
 * changes on a page call the registered onTouchListener with false on press or focus gain and true
 * on release, cancel or focus loss.
 */
package com.ralsazo.cbyshare.forum.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.controller.Const;
import com.ralsazo.cbyshare.forum.controller.Tools;
import com.ralsazo.cbyshare.forum.module.ModuleBanner;
import com.ralsazo.cbyshare.forum.view.activity.BolejiangActivity;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 轮播的图片
 *
 */
public class ForumAutoPlayImageAdapter extends PagerAdapter {

    BitmapUtils bitmapUtils = null;
    private Context context;
    /**
     * Held as passed in; getCount and every page read it, so it must not be empty once pages are
     * built, as the modulo below would divide by zero.
     */
    ArrayList<ModuleBanner> banners;
    /**
     * Called from every page's touch and focus handlers without a null check, so
     * setOnTouchListener must be called before pages can be touched or focused.
     */
    private onTouchListener listener;

    public ForumAutoPlayImageAdapter(Context context, ArrayList<ModuleBanner> urls) {
        this.context = context;
        this.banners = urls;

        bitmapUtils = new BitmapUtils(context);
    }

    public void setOnTouchListener(onTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With 3 banners the pager reports 6000 pages; an empty list gives 0 pages.
        return banners.size() * 2000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // A new view is inflated for every page; pages are not recycled.
        View view = View.inflate(context, R.layout.view_forum_banner_image, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The virtual position is folded back onto the list: page 4 with 3 banners shows
                // banner 1.
                ModuleBanner banner = banners.get(position % banners.size());

                // Show values other than the three handled below do nothing on click.
                if (banner != null) {

                    //内部网页
                    if ("appWeb".equalsIgnoreCase(banner.getShow())) {
                        // Without login the login screen opens instead of the page.
                        if (Tools.isAppLogin(context)) {
                            Intent intent = new Intent(context, WebviewShowActivity.class);
                            intent.putExtra("Title", banner.getTheme()); // 把主题穿进去

                            //检查banner.getUrl()如果包含?号，就判断用&拼接，否则用？拼接
                            String showLink = banner.getUrl();
                            // A url that already holds '?' gets "&aid=..." appended, otherwise
                            // "?aid=..." starts the query string.
                            if (showLink.contains("?")) {
                                showLink += "&aid=" + Const.activityid + "&uid=" + Tools.getId(context);
                            } else {
                                showLink += "?aid=" + Const.activityid + "&uid=" + Tools.getId(context);
                            }
                            intent.putExtra("ShowLink", showLink);
                            context.startActivity(intent);
                        } else {
                            Tools.openLonginActivity(context);
                        }

                    }
                    //跳转其他的Activty
                    else if ("app".equalsIgnoreCase(banner.getShow())) {
                        // This type always opens BolejiangActivity; the banner's url is not used.
                        if (Tools.isAppLogin(context)) {
                            context.startActivity(new Intent(context, BolejiangActivity.class));
                        } else {
                            Tools.openLonginActivity(context);
                        }
                    }
                    //跳转外部网页
                    else if ("web".equalsIgnoreCase(banner.getShow())) {
                        // Unlike "appWeb", this type needs no login, adds no ids to the url and
                        // also passes the share url.
                        Intent intent = new Intent(context, WebviewShowActivity.class);
                        intent.putExtra("Title", banner.getTheme()); // 把主题穿进去
                        intent.putExtra("ShowLink", banner.getUrl());
                        intent.putExtra("shareUrl", banner.getShareUrl());
                        context.startActivity(intent);
                    }

                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View touchedView, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the click listener above still
                // gets taps.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下
                        listener.onTouch(false); // 关闭轮播
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_CANCEL: // 当控件不可用时候
                    // Button release is handled like up and cancel, all of them passing true to
                    // the listener.
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                    case MotionEvent.ACTION_UP: // 手离开，说明完成滚动
                        listener.onTouch(true); // 开启轮播
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View focusedView, boolean hasFocus) {
                if (hasFocus) {
                    listener.onTouch(false);
                } else {
                    listener.onTouch(true);
                }
            }
        });

        ImageView imageView = (ImageView) view
                .findViewById(R.id.item_imageview);

        // Sets the placeholder shown while the banner image loads.
        bitmapUtils.configDefaultLoadingImage(R.mipmap.jiazaizhong);
        bitmapUtils.display(imageView, banners.get(position % banners.size()).getImageUrl());

        container.addView(imageView);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);


    }

    /**
     * Receives false when a page is pressed or gains focus, and true when it is released, the
     * touch is cancelled or focus is lost.
     */
    public interface onTouchListener {

        void onTouch(boolean evt);
    }
}
