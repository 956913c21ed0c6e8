/*
 * Feeds an auto-playing image carousel in a ViewPager, from either a plain URL array or banner
 * models paired with a URL list. getCount multiplies the image count by 2000 so the pager can be
 * swiped a long way in either direction. instantiateItem maps each page back to a real image with
 * position modulo the list size. Every page reports touches and focus changes through
 * onTouchListener, and banner pages open WebviewShowActivity for the banner's link when tapped.
 * The Activity constructors leave context unset, and it is filled in lazily.
 */
package com.ralsazo.cbyshare.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.model.BannerModel;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AutoPlayImageAdapter extends PagerAdapter {

    private Context context;
    String[] urls;

    private List<BannerModel> bannerModels;
    private ArrayList<String> urlList;
    private Activity activity;
    /**
     * Must be set through setOnTouchListener before pages receive touches or focus, since the page
     * handlers call it directly.
     */
    private onTouchListener listener;

    public AutoPlayImageAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
    }

    public AutoPlayImageAdapter(Activity context, String[] urls) {
        this.activity = context;
        this.urls = urls;
    }

    public AutoPlayImageAdapter(Activity context, List<BannerModel> bannerModels, ArrayList<String> list) {
        this.activity = context;
        this.bannerModels = bannerModels;
        this.urlList = list;
    }
    
    
    public void setOnTouchListener(onTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        if (bannerModels != null&&bannerModels.size()>0) {
            // Banner mode counts from urlList, not bannerModels. With 3 URLs the pager reports
            // 6000 pages, and page 4 shows URL 4 % 3 = 1.
            return urlList.size() * 2000;
        } else {
            return urls == null ? 0 : urls.length * 2000;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Falls back to the application context for the Activity constructors. Starting an
        // activity from that context needs FLAG_ACTIVITY_NEW_TASK, which the click handler sets.
        if (context == null) {
            context = activity.getApplicationContext();
        }
        View view = View.inflate(context, R.layout.view_cardetail_img, null);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN reports false, and release or cancel reports true; focus gained and
                // lost below use the same pair.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 当按下的时候
                        listener.onTouch(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        // 当松开时候
                        listener.onTouch(true);
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the page's click listener still
                // receives the tap.
                return false;
            }
        });
        
        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if(arg1){
                    listener.onTouch(false);
                }else{
                    listener.onTouch(true);
                }
            }
        });
        
        ImageView imageView = (ImageView) view.findViewById(R.id.item_imageview);
        if (bannerModels != null && bannerModels.size() > 0) {
            /**
             * 首页飞镖轮播详情
             */
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if(bannerModels!=null&&bannerModels.size()>0){
                            // The tap picks a banner modulo bannerModels' size but the image uses
                            // urlList's size, so the two lists must line up one-to-one for the tap
                            // to match the picture.
                            BannerModel model = bannerModels.get(position % bannerModels.size());
                            Intent intent = new Intent(context, WebviewShowActivity.class);
                            intent.putExtra("Title", model.getShareTitle());
                            intent.putExtra("Description", "分享给你一篇文章");
                            intent.putExtra("ShowLink", model.getOpenUrl());
                            // 添加分享链接
                            if (!TextUtils.isEmpty(model.getShareUrl())) {
                                intent.putExtra("shareUrl", model.getShareUrl());
                            }

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The intent is built first but only started when the banner has an
                            // open URL; a banner without one ignores the tap.
                            if (TextUtils.isEmpty(model.getOpenUrl())) {
                                return;
                            } else {
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }
            });
            ImageLoader.getInstance().displayImage(urlList.get(position % urlList.size()), imageView, VolleyUtil.iconOptions);
        } else {
            ImageLoader.getInstance().displayImage(urls[position % urls.length], imageView, VolleyUtil.iconOptions);
        }

        container.addView(imageView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page by the object returned from instantiateItem, which isViewFromObject
        // matches by identity.
        container.removeView((View) object);
    }
    /**
     * 控制广告位切换
     */
    public interface onTouchListener{
        public void onTouch(boolean flag);
    }

}
