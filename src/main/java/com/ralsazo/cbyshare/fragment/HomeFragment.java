/*
 * Builds and refreshes a home screen made of a banner carousel, a vertical ticker of broadcast
 * messages, the nearest install store, the user's selected car with matching lease products, the
 * user's active lease orders and a single cashback image entry. Each section is filled by a GET
 * request through HttpVolleyChebyUtils, and its ICallBack writes straight into views looked up on
 * the inflated content view, so every loader assumes onCreateView has already run. Three flags
 * remember which of the banners, matching products and cashback entry came back with status 0, and
 * pull-to-refresh and the connectivity receiver re-request only the sections still missing. One
 * isRunning flag and one Handler drive both the banner auto-advance and the ticker flip. The AMap
 * location client feeds coordinates into the store lookup, and the lifecycle callbacks restart or
 * release the location client, the handler messages and the receiver.
 */
package com.ralsazo.cbyshare.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.activity.RentProductActivity;
import com.ralsazo.cbyshare.activity.SelectCarTypeActivity;
import com.ralsazo.cbyshare.activity.SelectInstallStore;
import com.ralsazo.cbyshare.adapter.AutoPlayImageAdapter;
import com.ralsazo.cbyshare.adapter.ViewPagerAdapter;
import com.ralsazo.cbyshare.forum.view.activity.WebviewShowActivity;
import com.ralsazo.cbyshare.model.BannerModel;
import com.ralsazo.cbyshare.model.RentOrder;
import com.ralsazo.cbyshare.util.AlphaPageTransformer;
import com.ralsazo.cbyshare.util.DelayTask;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.StringUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.util.VolleyUtil;
import com.ralsazo.cbyshare.view.PullScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the home tab. The hosting activity is expected to implement MyListener:
 * showStreamer casts getActivity() to it, and if the cast fails the exception is swallowed and the
 * ticker request is never sent.
 */
public class HomeFragment extends Fragment {

    private static final String TAG = "HomeFragment";
    private Activity activity;
    private View content;
    private PullScrollView pullScrollView;
    /**
     * Each of the three flags is set to true only when its request returns status 0, and none is
     * ever reset. The refresh listener and NetReceiver check them and skip sections that are
     * already loaded, but showCarType still calls getSalesOfMatch on every resume whatever the
     * flag says.
     */
    private boolean isGetAllBanners;
    private boolean isGetSalesOfRent;
    private boolean isGetCashbackEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        content = inflater.inflate(R.layout.fragment_home, container, false);
        initView();
        initLocation();
        defaultStoreId = AppAplication.getDefaultStoreId();
        return content;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showCarType();
            initLocation();
        }

    }

    /**
     * Wires pull-to-refresh and registers the connectivity receiver on the host activity. The
     * receiver stays registered until onDestroy unregisters it, so initView must run only once per
     * fragment instance or a second registration would be left behind.
     */
    private void initView() {

        pullScrollView = (PullScrollView) content.findViewById(R.id.pullScrollView);
        // While a refresh is in progress, a touch listener that returns true consumes every touch
        // so the scroll view cannot be dragged. finishRefresh swaps in a pass-through listener
        // after 500 ms.
        pullScrollView.setOnRefreshListener(new PullScrollView.onRefreshListener() {
            @Override
            public void refresh() {
                if (SystemUtil.isNetworkAvailable(activity)) {
                    pullScrollView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            //屏蔽刷新过程中的触摸拖动
                            return true;
                        }
                    });
                    // Only sections whose success flag is still false are requested again, so a
                    // refresh after a full load sends no requests.
                    if (!isGetAllBanners) {
                        getAllBanners();
                    }
                    if (!isGetSalesOfRent) {
                        getSalesOfMatch();
                    }
                    if (!isGetCashbackEntry) {
                        getCashbackEntry();
                    }
                } else {
                    ToastCenterUtil.errorShowShort(activity, "当前网络不可用");
                }
                // Runs on both branches, right after the requests are started. The refresh
                // indicator therefore closes after a fixed 500 ms rather than when the responses
                // arrive.
                finishRefresh();
            }
        });
        //监听网络变化
        receiver = new NetReceiver();
        // The literal is the platform's connectivity-change action, so onReceive fires on network
        // state changes.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(receiver, filter);

    }

    //广告条
    private void getAllBanners() {
        bannerModels.clear();
        urls.clear();
        showBanners();
        String URL = "http://mobile.carshare.example/leaseAppDetail/LeaseAppDetail!selectAllFirstPageImages";
        RequestParams params = new RequestParams();
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("banner", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    isGetAllBanners = true;
                    // Stops pending advance messages so the old carousel does not tick while the
                    // lists are being refilled. Only the multi-banner branch of showBanners turns
                    // autoplay back on.
                    play(false);
                    JSONArray shareJSONObjectList = jsonObject.optJSONArray("shareJSONObjectList");
                    if (shareJSONObjectList.length() > 0) {
                        for (int i = 0; i < shareJSONObjectList.length(); i++) {
                            JSONObject obj = shareJSONObjectList.optJSONObject(i);
                            // BannerModel takes its arguments in the order image, open URL, share
                            // title, share content, share URL. showStreamer and getCashbackEntry
                            // rely on the same order.
                            bannerModels.add(new BannerModel(obj.optString("image"), obj.optString("openUrl")
                                    , obj.optString("shareTitle"), obj.optString("shareContent"), obj.optString("shareUrl")));

                            // urls is kept parallel to bannerModels: entry i is the image of model
                            // i, and the adapter and the dot count use it.
                            urls.add(obj.optString("image"));
                        }
                        showBanners();
                    }
                }
            }

            @Override
            public void onFailure() {
                Log.i("getAllBanners", "onFailure");
            }
        });
        // The ticker is requested alongside the banners, right after the banner request is queued,
        // not after its response.
        showStreamer();
    }

    /**
     * Assigned only in the multi-banner branch of showBanners, yet the handler dereferences it on
     * every tick. Ticks are only scheduled after that branch has run.
     */
    private ViewPager viewPager;
    /**
     * Shared autoplay switch: the handler advances the banner only while it is true, and showNext
     * flips the ticker only while it is true. It starts as true and is set only through play.
     */
    private boolean isRunning = true;
    private ArrayList<String> urls = new ArrayList<>();
    private List<BannerModel> bannerModels = new ArrayList<>();

    /**
     * Chooses among three layouts by banner count. Zero shows a static loading image in the
     * single-image view. Exactly one shows that image, which opens a web page when clicked. Two or
     * more show the paged carousel with one dot per banner and timed auto-advance.
     */
    private void showBanners() {
        final RelativeLayout muiBanner = (RelativeLayout) content.findViewById(R.id.muiBanner);
        final ImageView singleBanner = (ImageView) content.findViewById(R.id.singleBanner);
        if (bannerModels.size() == 0) {
            muiBanner.setVisibility(View.GONE);
            singleBanner.setVisibility(View.VISIBLE);
            singleBanner.setImageResource(R.mipmap.bannerloading);
        } else if (bannerModels.size() > 1) {
            muiBanner.setVisibility(View.VISIBLE);
            singleBanner.setVisibility(View.GONE);
            viewPager = (ViewPager) content.findViewById(R.id.imagePager);
            // The adapter reports touches through this callback, and the flag it passes goes
            // straight to play, so touching a page can pause or resume autoplay.
            AutoPlayImageAdapter adapter = new AutoPlayImageAdapter(getActivity(), bannerModels, urls);
            adapter.setOnTouchListener(new AutoPlayImageAdapter.onTouchListener() {
                @Override
                public void onTouch(boolean isRunning) {
                    LogUtils.i("viewPager", "isRunning---" + isRunning);
                    play(isRunning);
                }
            });
            if (urls.size() > 0) {
                viewPager.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                final LinearLayout guide = (LinearLayout) content.findViewById(R.id.imageGroup);
                // Dots from an earlier call are removed first, so the dot count always equals the
                // current number of banners.
                guide.removeAllViews();
                //将点点加入到ViewGroup
                for (int i = 0; i < urls.size(); i++) {
                    ImageView imageView = new ImageView(guide.getContext());
                    imageView.setImageResource(R.mipmap.lunbotuxiaodian);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 0, 5, 0);
                    imageView.setLayoutParams(layoutParams);
                    guide.addView(imageView);
                }
                ((ImageView) guide.getChildAt(0)).setImageResource(R.mipmap.lunbotudadian);
                // Schedules the first advance 3000 ms from now. After that the handler reschedules
                // itself while isRunning stays true.
                play(true);

                //为ViewPager设置滑动事件
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    // Index of the currently highlighted dot, always in the range 0 to dot count
                    // minus 1, so the previous dot can be reset without scanning all of them.
                    private int prePosition = 0;

                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int currentPosition) {
                        // A page position maps to a dot by modulo, so the pager can use positions
                        // far beyond the number of banners. For example, with 3 dots position 7
                        // highlights dot 7 % 3 = 1 and stores 1 as prePosition. Any exception
                        // here, such as a missing child, is only logged.
                        try {
                            int length = guide.getChildCount();
                            ImageView tp_preview = (ImageView) guide.getChildAt(prePosition);
                            tp_preview.setImageResource(R.mipmap.lunbotuxiaodian);
                            ImageView tp_current = (ImageView) guide.getChildAt(currentPosition % length);
                            tp_current.setImageResource(R.mipmap.lunbotudadian);
                            prePosition = currentPosition % length;
                            //无限轮播
                            if (100 * length * 2 - currentPosition == length || currentPosition == 0) {
                                viewPager.setCurrentItem(length);
                            }

                        } catch (Exception e) {
                            LogUtils.i("Exception", e.toString());
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // A manual drag cancels pending advances so the timer does not fight the
                        // finger. When scrolling settles, autoplay restarts only if it was off, so
                        // an automatic advance, which also ends in idle, does not schedule a
                        // second chain of messages.
                        if (i == ViewPager.SCROLL_STATE_DRAGGING) {//1滑动
                            play(false);
                        } else if (i == ViewPager.SCROLL_STATE_IDLE) {//0停止
                            if (!isRunning) {
                                play(true);
                            }
                        }
                    }
                });
                // Starting at page urls.size() puts the first banner under dot 0, since size %
                // size is 0, and leaves earlier positions available for swiping backwards.
                int startItem = urls.size();
                viewPager.setCurrentItem(startItem);
            }
        } else {
            // Reached only when exactly one banner exists. It is shown as a plain image without
            // paging or dots.
            LogUtils.i("banner1", bannerModels.get(0).getOpenUrl());
            muiBanner.setVisibility(View.GONE);
            singleBanner.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(urls.get(0), singleBanner, VolleyUtil.iconOptions);
            final BannerModel bannerModel = bannerModels.get(0);
            // A click handler is attached only when the banner has an open URL, so a banner
            // without one is display-only.
            if (!TextUtils.isEmpty(bannerModel.getOpenUrl())) {
                singleBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the in-app web view with the banner's title, a fixed description
                        // and the link. The share URL extra is added only when it is non-empty.
                        Intent webIntent = new Intent(activity, WebviewShowActivity.class);
                        webIntent.putExtra("Title", bannerModel.getShareTitle());
                        webIntent.putExtra("Description", "分享给你一篇文章");
                        webIntent.putExtra("ShowLink", bannerModel.getOpenUrl());
                        if (!TextUtils.isEmpty(bannerModel.getShareUrl()))
                            webIntent.putExtra("shareUrl", bannerModel.getShareUrl());
                        webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(webIntent);
                    }
                });
            }
        }
    }

    /**
     * Each message 0 moves the banner pager forward one page, flips the ticker, and posts the next
     * message 3000 ms later. Once isRunning is false, a message that arrives does nothing and
     * posts nothing, which ends the chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isRunning) {
                int item = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(item);
                showNext();
                handler.sendEmptyMessageDelayed(0, 3000);
            }
        }
    };

    /**
     * Sets the shared flag first, because the handler and showNext read it. Passing true posts one
     * message 3000 ms out. Passing false removes every pending message 0, which stops both the
     * carousel and the ticker flip.
     */
    private void play(boolean isRunning) {
        this.isRunning = isRunning;
        if (isRunning) {
            handler.sendEmptyMessageDelayed(0, 3000);
        } else {
            //将所有的消息移除,停止自动轮播
            handler.removeMessages(0);
        }
    }

    /**
     * Ticker entries from the last successful broadcast response, rebuilt on each status-0 reply.
     * showNext uses the count to decide whether there is anything to flip.
     */
    private List<BannerModel> streamers = new ArrayList<>();
    /**
     * The host activity seen through MyListener. Each ticker row's button calls sendContent on it.
     */
    private MyListener listener;

    //获取跑马灯内容
    private void showStreamer() {
        // The whole body is wrapped in a try that discards any exception, including a failed cast
        // of the host activity, in which case no request is made. On status 0 each broadcast
        // becomes a BannerModel with no image, "url" as the open URL and "content" as the share
        // content shown in the row.
        try {
            listener = (MyListener) getActivity();
            String URL = "http://mobile.carshare.example/appNewDetail/AppNewDetail!showDynamicBroadcast";
            RequestParams params = new RequestParams();
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        LogUtils.i("showStreamer", jsonObject.toString());
                        JSONObject response = jsonObject.optJSONObject("response");
                        JSONArray array = response.optJSONArray("allBroadcast");
                        // Cleared only inside the status-0 branch, so a failed or non-zero reply
                        // leaves the previous entries, and therefore the flip count, untouched.
                        streamers.clear();
                        if (array != null) {
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject streamer = array.optJSONObject(i);
                                    streamers.add(new BannerModel(null, streamer.optString("url")
                                            , streamer.optString("shareTitle"), streamer.optString("content"), streamer.optString("shareURL")));
                                }
                            }
                        }
                        // Each entry is inflated into a row that is added to the ViewAnimator.
                        // Tapping the row hands its URL to StringUtil.skipPage, and its button
                        // calls back into the host activity. showNext is then called once to start
                        // the first transition.
                        if (streamers.size() > 0) {
                            animator = (ViewAnimator) content.findViewById(R.id.animator);
                            animator.setVisibility(View.VISIBLE);
                            for (int i = 0; i < streamers.size(); i++) {
                                final BannerModel streamer = streamers.get(i);
                                View view_streaner = View.inflate(getActivity(), R.layout.view_streamer, null);
                                TextView streamer_txt = (TextView) view_streaner.findViewById(R.id.streamer_txt);
                                streamer_txt.setText(streamer.getShareContent());
                                view_streaner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        StringUtil.skipPage(getActivity(), streamer.getOpenUrl());
                                    }
                                });
                                view_streaner.findViewById(R.id.streamer_btn).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listener.sendContent();
                                    }
                                });
                                animator.addView(view_streaner);
                            }
                            showNext();

                        }
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Callback that the host activity must implement. The ticker row buttons call sendContent.
     */
    public interface MyListener {
        public void sendContent();
    }

    private ViewAnimator animator;

    //跑马灯显示
    private void showNext() {

        try {
            if (animator != null) {
                if (isRunning) {
                    if (streamers.size() > 1) {
                        animator.setOutAnimation(getActivity(), R.anim.slide_out_up);
                        animator.setInAnimation(getActivity(), R.anim.slide_in_down);
                        animator.showNext();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationClient != null) {
            locationClient.startLocation();
        }
        showCarType();
        getRentingOrders();
        showStoreInfo();
    }

    /**
     * Waits 500 ms through DelayTask, closes the refresh indicator and replaces the touch-blocking
     * listener with one that returns false, so touches reach the scroll view again.
     */
    private void finishRefresh() {
        DelayTask task = new DelayTask(500, new DelayTask.ICallBack() {
            @Override
            public void deal() {
                pullScrollView.completedRefresh();
                pullScrollView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        });
        task.execute();
    }

    //定位客户端
    private AMapLocationClient locationClient = null;

    //定位功能
    private void initLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        //初始化定位
        locationClient = new AMapLocationClient(getContext());

        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(60000);//1分钟定位一次

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(mLocationOption);


        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Error code 0 means a valid fix. Longitude and latitude are turned into strings
                // by concatenation and passed in that order, longitude first.
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        getStoresofRent(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
                    } else {
                        //定位失败，记录错误码和错误信息
                        LogUtils.i("onLocationChanged", "定位失败!," + "错误码:" + aMapLocation.getErrorCode() + ",错误信息:"
                                + aMapLocation.getErrorInfo() + ",错误描述:" + aMapLocation.getLocationDetail() + "\n");
                        // On failure the failed panel with a retry control replaces the store
                        // panel. The retry calls initLocation, which rebuilds the client.
                        content.findViewById(R.id.location_sucessed).setVisibility(View.GONE);
                        content.findViewById(R.id.location_failed).setVisibility(View.VISIBLE);
                        content.findViewById(R.id.getLocation).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initLocation();//重新定位
                            }
                        });

                        // When a store list was saved on an earlier success, showStoreInfo
                        // switches back to the success panel and shows the cached store, so a
                        // single failed fix does not hide usable data.
                        if (SystemUtil.getStoreJson(activity) != null) {
                            showStoreInfo();
                        }
                    }
                }
            }
        });
        locationClient.startLocation();
    }

    //根据用户位置获取安装门店列表
    private void getStoresofRent(String lng, String lat) {
        String URL = "http://mobile.carshare.example/index-getAllInstallStoreByCustLocation";
        RequestParams params = new RequestParams();
        params.addParameter("lat", lat);
        params.addParameter("lng", lng);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(activity, URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    LogUtils.i("onLocationChanged,获取安装门店列表：", response.toString());
                    if (response.optInt("status") == 0) {
                        JSONArray installList = response.optJSONObject("response").optJSONArray("installList");
                        SystemUtil.setStoreJson(activity, installList);
                        LogUtils.i("onLocationChanged,获取json数据", SystemUtil.getStoreJson(activity).toString());
                        showStoreInfo();
                    } else {
                        content.findViewById(R.id.location_failed).setVisibility(View.VISIBLE);
                        content.findViewById(R.id.location_sucessed).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.i("onLocationChanged,Exception", e.toString());
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Default store id last acknowledged by showStoreInfo. It is compared there so that the
     * store-changed toast appears once per change.
     */
    String defaultStoreId = null;

    /**
     * Does nothing until a store list has been saved. It prefers the application's default store
     * when a default id is set and the store object is available, and otherwise falls back to the
     * first saved entry. If the default id differs from the snapshot, a toast is shown and the
     * snapshot is updated. For example, snapshot "A" and current "B" give one toast and a new
     * snapshot "B", and the next call shows none.
     */
    private void showStoreInfo() {
        JSONArray storeArray = SystemUtil.getStoreJson(activity);
        if (storeArray != null) {
            content.findViewById(R.id.location_failed).setVisibility(View.GONE);
            content.findViewById(R.id.location_sucessed).setVisibility(View.VISIBLE);
            JSONObject store = null;
            if (!TextUtils.isEmpty(AppAplication.getDefaultStoreId())) {
                JSONObject storeObj = AppAplication.getDefaultStore();
                if (storeObj != null) {
                    store = storeObj;
                }
                if (!defaultStoreId.equals(AppAplication.getDefaultStoreId())) {
                    Toast.makeText(activity, "默认门店已更换", Toast.LENGTH_LONG).show();
                    defaultStoreId = AppAplication.getDefaultStoreId();
                }
            }
            if (store == null) {
                store = storeArray.optJSONObject(0);
            }
            ((TextView) content.findViewById(R.id.store_name)).setText(store.optString("storeName"));
            ((TextView) content.findViewById(R.id.store_distance)).setText(store.optString("distanceDesc"));
            String adress = store.optString("storeAddr");
            ((TextView) content.findViewById(R.id.store_address)).setText(adress);
            // The "more stores" control and the whole success panel open the same store picker,
            // with isLocal set to true.
            content.findViewById(R.id.more_installStore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SelectInstallStore.class);
                    intent.putExtra("isLocal", true);
                    startActivity(intent);
                }
            });
            content.findViewById(R.id.location_sucessed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SelectInstallStore.class);
                    intent.putExtra("isLocal", true);
                    startActivity(intent);
                }
            });
        }


    }

    /**
     * Empty string means no car is selected. showCarType sets it from preferences and the delete
     * button clears it. noDataMatch and getSalesOfMatch branch on it.
     */
    private String currentCarId = "";

    /**
     * Reads the saved car from the "selectedCar" preferences and toggles between the selected-car
     * layout and the add-car layout. Every tappable part gets a listener that opens the car type
     * picker. It ends by requesting matching products, so the product section always follows the
     * car shown.
     */
    private void showCarType() {
        LogUtils.i(TAG, "显示已选车型showCarType");
        RelativeLayout noCarLayout = (RelativeLayout) content.findViewById(R.id.noCarLayout);
        ImageButton addCar = (ImageButton) content.findViewById(R.id.addCar);
        addCar.setOnClickListener(new selectCarListener());
        final LinearLayout selectedCar_layout = (LinearLayout) content.findViewById(R.id.selectedCar_layout);
        selectedCar_layout.setOnClickListener(new selectCarListener());
        final ImageView deleteSelectedCar = (ImageView) content.findViewById(R.id.deleteSelectedCar);
        final TextView selectedCarBand = (TextView) content.findViewById(R.id.selectedCarBand);
        final TextView selectedCarDesc = (TextView) content.findViewById(R.id.selectedCarDesc);//2007款 2.0L
        selectedCarBand.setOnClickListener(new selectCarListener());
        selectedCarDesc.setOnClickListener(new selectCarListener());

        SharedPreferences preferences = activity.getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
        if (preferences != null) {
            currentCarId = preferences.getString("carId", "");
            LogUtils.i(TAG, "显示已选车型currentCarId" + currentCarId);
            if (!TextUtils.isEmpty(currentCarId)) {
                selectedCar_layout.setVisibility(View.VISIBLE);
                noCarLayout.setVisibility(View.GONE);

                String brandName = preferences.getString("brandName", "");
                String serieName = preferences.getString("serieName", "");
                String selectedYear = preferences.getString("selectedYear", "");
                String carType = preferences.getString("carType", "");
                // Avoids repeating the brand: if the series name already contains the brand it is
                // shown alone, otherwise the two are joined with a space. Brand "X" with series "X
                // 5" shows "X 5", while brand "X" with series "5" shows "X 5".
                if (serieName.contains(brandName)) {
                    selectedCarBand.setText(serieName);
                } else {
                    selectedCarBand.setText(brandName + " " + serieName);
                }
                // Year and type are concatenated with no separator.
                selectedCarDesc.setText(selectedYear + carType);

                LogUtils.i("已选择车型", "currentCar" + currentCarId + "," + brandName + "," + serieName + "," + selectedYear + "," + carType);

                // Clears every key in the "selectedCar" file with a synchronous commit, switches
                // to the add-car layout, empties currentCarId and re-runs getSalesOfMatch. With no
                // car, that shows the add-car prompt instead of products.
                deleteSelectedCar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences preferences = activity.getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.clear();
                        editor.commit();
                        selectedCar_layout.setVisibility(View.GONE);
                        noCarLayout.setVisibility(View.VISIBLE);
                        currentCarId = "";
                        getSalesOfMatch();
                    }
                });
            } else {
                selectedCar_layout.setVisibility(View.GONE);
                noCarLayout.setVisibility(View.VISIBLE);
            }
        }
        // Runs whether or not a car is selected. With no car, getSalesOfMatch only sets the prompt
        // state.
        getSalesOfMatch();


    }

    /**
     * Binds both "more" controls to the rental product list, then loads up to 4 leasable products
     * for the current car. Without a car, noDataMatch(false) still shows the add-car prompt,
     * because noDataMatch checks the car id before the flag.
     */
    private void getSalesOfMatch() {
        content.findViewById(R.id.more_sales_rent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, RentProductActivity.class));
            }
        });
        content.findViewById(R.id.more_rent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, RentProductActivity.class));
            }
        });
        //获取共享产品
        if (!TextUtils.isEmpty(currentCarId)) {
            //获取适配产品列表
            noDataMatch(false);
            if (SystemUtil.isNetworkAvailable(activity)) {
                String URL = "http://mobile.carshare.example/appNewProduct/AppNewProduct!getHotLeaseProduct";
                RequestParams params = new RequestParams();
                params.addParameter("page", "1");
                params.addParameter("pagesize", "8");
                params.addParameter("carid", currentCarId);
                // Requests page 1 with 8 items for the current car id and the stored area id.
                params.addParameter("areaid", "" + SystemUtil.getAreaID(activity));
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(activity, URL, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("获取适配产品列表" + currentCarId, jsonObject.toString());
                        JSONObject response = jsonObject.optJSONObject("response");
                        // Unlike the other endpoints here, the status is read from inside the
                        // "response" object, not from the top level.
                        int status = response.optInt("status");
                        if (status == 0) {
                            isGetSalesOfRent = true;
                            JSONObject allPro = response.optJSONObject("allPro");
                            JSONArray data = allPro.optJSONArray("list");
                            if (data.length() > 0) {
                                JSONArray array = new JSONArray();
                                int count = 0;
                                // Keeps only items whose "lease" is "Y", in response order, and
                                // stops adding after 4. For example, flags Y, N, Y, Y, Y, Y keep
                                // items 1, 3, 4 and 5. put at index count always appends, because
                                // count equals the array's current length.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject js = data.optJSONObject(i);
                                    if (js.optString("lease").equals("Y")) {
                                        if (count < 4) {
                                            try {
                                                array.put(count, js);
                                                count++;
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // If none of the items is leasable, the empty message is shown,
                                // just as for an empty list.
                                if (array.length() > 0) {
                                    showRentDate(array);
                                } else {
                                    noDataMatch(true);
                                }
                            } else {
                                noDataMatch(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } else {
                Toast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();
            }
        } else {
            noDataMatch(false);
        }

    }

    /**
     * Fills the hot-products area in rows of two. If the first product is marked as a
     * recommendation ("isRecommentPro" equal to "1"), a short notice dialog appears and the
     * empty-match state is set, but the rows are still built.
     */
    private void showRentDate(JSONArray data) {
        LogUtils.i("匹配JSONArray" + currentCarId, data.toString());

        if (data.optJSONObject(0).optString("isRecommentPro").equals("1")) {
            defaultProInfoTips();
            noDataMatch(true);
        } else {
            noDataMatch(false);
        }

        LinearLayout group = (LinearLayout) content.findViewById(R.id.hot_sales_rent_more);
        // Old rows are removed so repeated loads do not stack.
        group.removeAllViews();

        final LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Steps by 2: each inflated row shows item i on the left and item i + 1 on the right. With
        // 3 items, row one holds items 0 and 1, and row two holds item 2 with the right half
        // hidden. With the caller's limit of 4 there are at most two rows.
        for (int i = 0; i < data.length(); i += 2) {
            final JSONObject sale = data.optJSONObject(i);
            View view = layoutInflater.inflate(R.layout.layout_hotsaleadapter, group, false);
            final ImageView sale_img0 = (ImageView) view.findViewById(R.id.sale_img0);
            ImageLoader.getInstance().displayImage(sale.optString("colorImage"), sale_img0, VolleyUtil.options);
            sale_img0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StringUtil.skipDetailPage(activity, sale.optString("productId"));
                }
            });

            final TextView sale_desc0 = (TextView) view.findViewById(R.id.sale_desc0);
            sale_desc0.setText(sale.optString("name"));
            final TextView sale_adapter0 = (TextView) view.findViewById(R.id.sale_adapter0);
            sale_adapter0.setText(sale.optString("adapterCar"));
            // The formatted price is split at the dot into a large integer part that keeps the dot
            // and a small fraction part. A value such as "12.50" shows "12." and "50".
            String price = StringUtil.formateDouble(sale.optString("price"));
            final TextView sale_price_big0 = (TextView) view.findViewById(R.id.sale_price_big0);
            sale_price_big0.setText(price.split("\\.")[0] + ".");
            final TextView sale_price_small0 = (TextView) view.findViewById(R.id.sale_price_small0);
            sale_price_small0.setText(price.split("\\.")[1]);

            final TextView inventoryAmount0 = (TextView) view.findViewById(R.id.inventoryAmount0);
            inventoryAmount0.setText("库存 " + sale.optString("inventoryAmount"));

            final LinearLayout rent_price_layout0 = (LinearLayout) view.findViewById(R.id.rent_price_layout0);
            final TextView rent0 = (TextView) view.findViewById(R.id.rent0);
            final TextView rent_Amount0 = (TextView) view.findViewById(R.id.rent_Amount0);

            // Every item passed in by getSalesOfMatch has "lease" equal to "Y", so from that
            // caller the rental price and shared stock are always shown.
            if (sale.optString("lease").equals("Y")) {//可租赁
                rent_price_layout0.setVisibility(View.VISIBLE);
                rent_Amount0.setVisibility(View.VISIBLE);
                rent0.setText(sale.optString("leasePrice"));
                rent_Amount0.setText("共享库存 " + sale.optString("leaseNum"));
            } else {
                rent_price_layout0.setVisibility(View.GONE);
                rent_Amount0.setVisibility(View.GONE);
            }
            // The sale price block is hidden and replaced by a single rental-price line built from
            // "leasePrice".
            view.findViewById(R.id.sale_price_layout0).setVisibility(View.GONE);
            final TextView sale_rent_price0 = (TextView) view.findViewById(R.id.sale_rent_price0);
            sale_rent_price0.setVisibility(View.VISIBLE);
            sale_rent_price0.setText("租金：¥" + sale.optString("leasePrice"));

            // Right half, filled only when a second item exists for this row.
            if (i + 1 < data.length()) {
                final JSONObject sale1 = data.optJSONObject(i + 1);
                final ImageView sale_img = (ImageView) view.findViewById(R.id.sale_img);
                ImageLoader.getInstance().displayImage(sale1.optString("colorImage"), sale_img, VolleyUtil.options);
                sale_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtil.skipDetailPage(activity, sale1.optString("productId"));
                    }
                });

                final TextView sale_desc = (TextView) view.findViewById(R.id.sale_desc);
                sale_desc.setText(sale1.optString("name"));
                final TextView sale_adapter = (TextView) view.findViewById(R.id.sale_adapter);
                sale_adapter.setText(sale1.optString("adapterCar"));
                price = StringUtil.formateDouble(sale1.optString("price"));
                final TextView sale_price_big = (TextView) view.findViewById(R.id.sale_price_big);
                sale_price_big.setText(price.split("\\.")[0] + ".");
                final TextView sale_price_small = (TextView) view.findViewById(R.id.sale_price_small);
                sale_price_small.setText(price.split("\\.")[1]);

                final TextView inventoryAmount = (TextView) view.findViewById(R.id.inventoryAmount);
                inventoryAmount.setText("库存 " + sale1.optString("inventoryAmount"));

                final LinearLayout rent_price_layout = (LinearLayout) view.findViewById(R.id.rent_price_layout);
                final TextView rent = (TextView) view.findViewById(R.id.rent);
                final TextView rent_Amount = (TextView) view.findViewById(R.id.rent_Amount);
                if (sale1.optString("lease").equals("Y")) {//可租赁
                    rent_price_layout.setVisibility(View.VISIBLE);
                    rent_Amount.setVisibility(View.VISIBLE);
                    rent.setText(sale1.optString("leasePrice"));
                    rent_Amount.setText("共享库存 " + sale1.optString("leaseNum"));
                } else {
                    rent_price_layout.setVisibility(View.GONE);
                    rent_Amount.setVisibility(View.GONE);
                }
                view.findViewById(R.id.sale_price_layout).setVisibility(View.GONE);
                final TextView sale_rent_price = (TextView) view.findViewById(R.id.sale_rent_price);
                sale_rent_price.setVisibility(View.VISIBLE);
                sale_rent_price.setText("租金：¥" + sale1.optString("leasePrice"));

            } else {
                // INVISIBLE rather than GONE keeps the right half's space, so a lone last item
                // keeps the same width as the items above it.
                view.findViewById(R.id.right_layout).setVisibility(View.INVISIBLE);
            }
            group.addView(view);
        }
    }

    /**
     * Shows a custom message dialog and dismisses it after 1500 ms through DelayTask, without any
     * user action.
     */
    private void defaultProInfoTips() {
        LogUtils.i("为您推荐", "defaultProInfoTips");
        final AlertDialog dialog = DialogUtil.showCustomMsgDialog(activity, "没有与该车型匹配产品…");
        DelayTask task = new DelayTask(1500, new DelayTask.ICallBack() {
            @Override
            public void deal() {
                dialog.dismiss();
            }
        });
        task.execute();
    }

    /**
     * Sets one of three states. With no car, the prompt view is shown with the add-car button,
     * whatever noData says. With a car and noData, the "no matching products" text is shown and
     * the add-car button is hidden. With a car and data, the list is shown. The add-car button's
     * listener is reattached on every call.
     */
    private void noDataMatch(boolean noData) {
        //租赁产品列表
        LinearLayout data_match_layout = (LinearLayout) content.findViewById(R.id.data_match_layout);
        LinearLayout no_data_match = (LinearLayout) content.findViewById(R.id.no_data_match);
        TextView no_data_tips = (TextView) content.findViewById(R.id.no_data_tips);
        //没有车型或者没有匹配的共享产品
        if (TextUtils.isEmpty(currentCarId)) {
            data_match_layout.setVisibility(View.GONE);
            no_data_match.setVisibility(View.VISIBLE);
            no_data_tips.setText("添加爱车后将按车型显示适配产品");
            content.findViewById(R.id.addCar2).setVisibility(View.VISIBLE);
        } else {
            if (noData) {
                data_match_layout.setVisibility(View.GONE);
                no_data_match.setVisibility(View.VISIBLE);
                no_data_tips.setText("暂无与所选车型适配的产品");
                content.findViewById(R.id.addCar2).setVisibility(View.GONE);
            } else {
                data_match_layout.setVisibility(View.VISIBLE);
                no_data_match.setVisibility(View.GONE);
            }
        }

        content.findViewById(R.id.addCar2).setOnClickListener(new selectCarListener());
    }

    /**
     * Without a customer id it shows an empty list, which hides the orders section. Otherwise the
     * orders are fetched, and every outcome ends in showRentingOrders: the finally block covers
     * success with any status or a JSONException, and onFailure covers transport errors. Other
     * exceptions are swallowed by the outer try.
     */
    private void getRentingOrders() {
        try {
            LogUtils.i(TAG, "获取用户共享中的订单getRentingOrders");
            String custid = SystemUtil.getCustomerID(activity);
            // Built fresh on each call and captured by the callback, so every request fills its
            // own list.
            final List<RentOrder> rentOrders = new ArrayList<>();
            if (!TextUtils.isEmpty(custid)) {
                String URL = "http://mobile.carshare.example/index-getOneLeaseOrderByCustId";
                RequestParams params = new RequestParams();
                params.addParameter("custid", custid);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(activity, URL, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            LogUtils.i("共享中的订单：", response.toString());
                            if (response.getInt("status") == 0) {
                                JSONArray arr = response.optJSONObject("response").optJSONArray("orderLists");
                                if (arr.length() > 0) {
                                    RentOrder rentOrder = null;
                                    for (int i = 0; i < arr.length(); i++) {
                                        // Only orders whose "orderState" is one of the four listed
                                        // codes are kept. The others are skipped.
                                        JSONObject order = arr.optJSONObject(i);
                                        //只保留状态为16、17、19、21的订单
                                        if (order.optString("orderState").equals("16")
                                                || order.optString("orderState").equals("17")
                                                || order.optString("orderState").equals("19")
                                                || order.optString("orderState").equals("21")) {

                                            // Each kept order is represented by the first entry of
                                            // its "singleOrderDetailList".
                                            JSONObject product = order.optJSONArray("singleOrderDetailList").optJSONObject(0);
                                            rentOrder = new RentOrder(order.optString("orderState") //订单状态
                                                    , order.optString("orderNum")//订单号
                                                    , product.optString("lastDaysStr")//租期
                                                    , product.optString("allPrice")//总价
                                                    , product.optString("imageUrl")//产品图
                                                    , product.optString("title")//产品名
                                                    , product.optString("leasePrice"));//单价
                                            rentOrders.add(rentOrder);

                                        }

                                    }
                                }
                            } else {
                                LogUtils.i("共享订单状态错误", response.optString("description"));
                            }
                        } catch (JSONException e) {
                        } finally {
                            showRentingOrders(rentOrders);
                        }
                    }

                    @Override
                    public void onFailure() {
                        showRentingOrders(rentOrders);
                    }
                });

            } else {
                showRentingOrders(rentOrders);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows at most the first 7 orders, so 10 orders display orders 1 to 7. An empty list hides
     * the whole orders section.
     */
    private void showRentingOrders(List<RentOrder> rentOrders) {
        LogUtils.i("共享中的订单", rentOrders.size() + "--" + rentOrders.toString());
        List<RentOrder> orders = new ArrayList<>();
        if (rentOrders.size() > 0) {
            if (rentOrders.size() > 7) {
                for (int i = 0; i < 7; i++) {
                    orders.add(rentOrders.get(i));
                }
            } else {
                for (int i = 0; i < rentOrders.size(); i++) {
                    orders.add(rentOrders.get(i));
                }
            }
            final ViewPager ordersPager = (ViewPager) content.findViewById(R.id.ordersPager);

            // The second argument makes the pager use reverse drawing order for the alpha page
            // transformer.
            ordersPager.setPageTransformer(true, new AlphaPageTransformer());

            final LinearLayout orderGroup = (LinearLayout) content.findViewById(R.id.orderGroup);
            orderGroup.removeAllViews();
            content.findViewById(R.id.ordersLayout).setVisibility(View.VISIBLE);
            LogUtils.i("共享中的订单最多显示6个", orders.size() + "--" + orders.toString());
            ViewPagerAdapter adapter = new ViewPagerAdapter(activity, orders);
            ordersPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // A single order hides the dot row (INVISIBLE keeps its space), fills the pager width
            // and adds a 20-pixel bottom margin. Several orders start with an 80-pixel right
            // margin to match the first page's position rule below.
            if (orders.size() == 1) {
                orderGroup.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                pagerParams.setMargins(0, 0, 0, 20);
                ordersPager.setLayoutParams(pagerParams);
            } else {
                RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                pagerParams.setMargins(0, 0, 80, 0);
                ordersPager.setLayoutParams(pagerParams);
                orderGroup.setVisibility(View.VISIBLE);
                //将点点加入到ViewGroup
                for (int i = 0; i < orders.size(); i++) {
                    TextView textView = new TextView(orderGroup.getContext());
                    textView.setBackgroundResource(R.mipmap.dingdanweixuan);
                    textView.setTextSize(8);
                    textView.setTextColor(Color.WHITE);
                    textView.setGravity(Gravity.CENTER);
                    textView.setText("" + (i + 1));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(5, 0, 5, 0);
                    textView.setLayoutParams(layoutParams);
                    orderGroup.addView(textView);
                }

                if (orders.size() > 1) {
                    ((TextView) orderGroup.getChildAt(0)).setBackgroundResource(R.mipmap.dingdanyixuan);
                }
            }

            //为ViewPager设置滑动事件
            ordersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float v, int i1) {
                }

                @Override
                public void onPageSelected(int position) {

                    try {
                        for (int i = 0; i < orders.size(); i++) {
                            TextView textView1 = (TextView) orderGroup.getChildAt(i);
                            if (i == position) {
                                textView1.setBackgroundResource(R.mipmap.dingdanyixuan);// 设置已选中的 dot 的样式
                            } else {
                                textView1.setBackgroundResource(R.mipmap.dingdanweixuan);// 设置未选中的 dot 的样式
                            }
                        }
                        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        if (orders.size() > 1) {
                            if (position == 0) {//右边显示下一张
                                pagerParams.setMargins(0, 0, 80, 0);
                            } else if (position == orders.size() - 1) {//左边显示上一张
                                pagerParams.setMargins(80, 0, 0, 0);
                            } else {
                                pagerParams.setMargins(80, 0, 80, 0);
                            }
                            ordersPager.setLayoutParams(pagerParams);
                        }
                    } catch (Exception e) {
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            content.findViewById(R.id.ordersLayout).setVisibility(View.GONE);
        }

    }

    /**
     * Shows the loading placeholder first. On status 0 it sets the flag and displays the first
     * entry's image with a click to the web view, or hides the view when the list is empty or
     * missing. A non-zero status leaves the placeholder in place, and a transport failure hides
     * the view.
     */
    private void getCashbackEntry() {
        final ImageView cashbackEntry = (ImageView) content.findViewById(R.id.cashbackEntry);
        cashbackEntry.setImageResource(R.mipmap.bannerloading);
        String URL = "http://mobile.carshare.example/leaseAppDetail/LeaseAppDetail!selectAllSecondPageImages";
        RequestParams params = new RequestParams();
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("cashbackEntry", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    isGetCashbackEntry = true;
                    JSONArray jsonArray = jsonObject.optJSONArray("shareJSONObjectList");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        cashbackEntry.setVisibility(View.VISIBLE);
                        JSONObject object = jsonArray.optJSONObject(0);
                        ImageLoader.getInstance().displayImage(object.optString("image"), cashbackEntry, VolleyUtil.littleCircleOptions);
                        final BannerModel bannerModel = new BannerModel(object.optString("image"), object.optString("openUrl")
                                , object.optString("shareTitle"), object.optString("shareContent"), object.optString("shareUrl"));
                        if (!TextUtils.isEmpty(bannerModel.getOpenUrl())) {
                            cashbackEntry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent webIntent = new Intent(activity, WebviewShowActivity.class);
                                    // The title and share URL extras are added only when
                                    // non-empty. The description is always the fixed text, and the
                                    // link is the entry's open URL.
                                    if (!TextUtils.isEmpty(bannerModel.getShareTitle())) {
                                        webIntent.putExtra("Title", bannerModel.getShareTitle());
                                    }
                                    webIntent.putExtra("Description", "分享给你一篇文章");
                                    webIntent.putExtra("ShowLink", bannerModel.getOpenUrl());
                                    if (!TextUtils.isEmpty(bannerModel.getShareUrl())) {
                                        webIntent.putExtra("shareUrl", bannerModel.getShareUrl());
                                    }
                                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(webIntent);
                                }
                            });
                        }
                    } else {
                        cashbackEntry.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onFailure() {
                Log.i("getCashbackEntry", "onFailure");
                cashbackEntry.setVisibility(View.GONE);
            }
        });
    }

    //点击选择车型的车型点击处理
    class selectCarListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            startActivity(new Intent(activity, SelectCarTypeActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        play(false);
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();//销毁定位客户端。
            locationClient = null;
        }
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    private NetReceiver receiver;

    /**
     * On each connectivity change with a usable network it shows the refresh indicator, but only
     * when the fragment's arguments carry "isReLoad" set to true, and it re-requests the sections
     * whose success flag is still false. finishRefresh runs whether or not the network is up, so
     * any refresh state ends after 500 ms.
     */
    public class NetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SystemUtil.isNetworkAvailable(getActivity())) {
                if (getArguments() != null && getArguments().getBoolean("isReLoad")
                        && pullScrollView != null) {
                    pullScrollView.setRefreshing();
                }
                if (!isGetAllBanners) {
                    getAllBanners();
                }
                if (!isGetSalesOfRent) {
                    getSalesOfMatch();
                }
                if (!isGetCashbackEntry) {
                    getCashbackEntry();
                }
            }
            finishRefresh();
        }
    }
}
