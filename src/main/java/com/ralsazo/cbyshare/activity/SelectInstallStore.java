/*
 * Lets the user pick an installation store on an AMap map, then returns it to the caller or
 * forwards it to SubmitRentOrder. The store list comes from one of three places. With an
 * "installStoreId" extra, one store is fetched by id. With "isLocal" set and a cached list
 * present, the list is read from SystemUtil. Otherwise the first location callback sends a server
 * query by coordinates or area code. storeList, isLocal and whichStore are shared state: setMarker
 * draws one marker per entry, and changeStore reads the entry at whichStore to fill the info
 * panel, move the camera and record the default store. Local entries are flat store objects, while
 * server entries wrap the store under "oneInstallStore". Because of this, setMarker, changeStore,
 * setWhichStore and the marker click handler each branch on isLocal.
 */
package com.ralsazo.cbyshare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.cbyshare.AppAplication;
import com.ralsazo.cbyshare.R;
import com.ralsazo.cbyshare.util.AreaUtil;
import com.ralsazo.cbyshare.util.DialogListener;
import com.ralsazo.cbyshare.util.DialogUtil;
import com.ralsazo.cbyshare.util.SystemUtil;
import com.ralsazo.cbyshare.util.ToastCenterUtil;
import com.ralsazo.cbyshare.view.optionpicker.OptionsPickerView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own info-window click listener and info-window adapter for the map. It is also the
 * navigation callback handed to the route page opened by the navigation button.
 */
public class SelectInstallStore extends Activity implements AMap.OnInfoWindowClickListener,//地图相关监听
        INaviInfoCallback,// 导航相关监听
        AMap.InfoWindowAdapter {

    /**
     * 业务逻辑相关参数
     */
    private boolean isGetStores; // 地图加载完后，需要判断只加载一次
    /**
     * Holds the "storeId" extra and is null when that extra is absent. The first successful
     * getStores that finds this id in its response clears it, so later area searches fall back to
     * setWhichStore.
     */
    private String intentStoreId = ""; // 传入的门店id
    /**
     * A value of 0 in either coordinate means "no fix yet". The navigation button and getStores
     * both test for that before using the coordinates.
     */
    private double geoLng = 0; // 地图 经度
    private double geoLat = 0; // 地图 纬度
    /**
     * Entries are flat store objects when isLocal is true, or wrappers holding the store under
     * "oneInstallStore" when it is false.
     */
    private JSONArray storeList; // 安装的门店
    /**
     * Set from the intent extra, and reset to false whenever a server list replaces storeList.
     */
    private boolean isLocal = false; // 当前安装门店列表是否为本地的
    /**
     * Used as the "areaid" query value whenever no coordinates are sent. The area picker
     * overwrites it with the chosen code.
     */
    private int currentAreaCode = 110101001; // 北京市东城区
    /**
     * Indexes both storeList and the marker list, which setMarker fills in the same order.
     * beforeStore and afterStore wrap it around the ends of the list.
     */
    private int whichStore = 0; // 数组中的位置
    /**
     * Unwrapped store object shown in the panel. confirmStore sends it back as the
     * "oneInstallStore" extra.
     */
    private JSONObject oneInstallStore = null; // 当前显示的门店的信息
    /**
     * Taken from the shown store's "areaid" and returned as a string extra on confirm.
     */
    private int currentAradid; // 当前门店对应的地区
    /**
     * Makes the first successful location fix re-center the view once. Later fixes only move the
     * blue dot.
     */
    private boolean isinit = false; // 记录地图开始时候的一次定位结果
    /**
     * Destination coordinates for the walking navigation route, refreshed on every changeStore.
     */
    private LatLng latLng; // 当前门店的gps信息
    private View loadingLayout;

    /**
     * 地址选择器控件
     */
    private OptionsPickerView pvOptions;
    /**
     * Despite their names, the picker fields hold each level's "name" value, not its code.
     */
    private String provinceid;
    private String cityid;
    private String areaid;
    /**
     * Text shown in the search box. It joins the picked level names with two spaces.
     */
    private String pinjieAddress;

    /**
     * 地图相关控件
     */
    private TextView store_name;
    private TextView store_phone;
    private RatingBar store_star;
    private TextView store_address;
    private TextView store_distance;
    private TextView searchtext;
    private LinearLayout llStoreFunction;
    private TextView selectstore_none;
    /**
     * Its lifecycle methods are forwarded from onCreate, onResume, onPause, onSaveInstanceState
     * and onDestroy.
     */
    private MapView mMapView = null;
    private AMap aMap;
    /**
     * Set in LocationSource.activate and cleared in deactivate. Location results update the
     * coordinates and the blue dot only while it is non-null.
     */
    LocationSource.OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed either in deactivate or in onDestroy.
     */
    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    MyLocationStyle myLocationStyle;
    /**
     * Kept index-aligned with storeList, so marker.get(whichStore) is the marker for the shown
     * store.
     */
    ArrayList<Marker> marker = new ArrayList<Marker>(); // 地图上的 marker列表

    /**
     * Binds views and button handlers and sets up the map. It then picks the data source: a
     * QR-code store id, a cached local list, or a server query that waits for the first location
     * callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectstore_map);
        // TextUtils.isEmpty treats a missing extra (null) the same as an empty string, so no id
        // lookup happens.
        intentStoreId = getIntent().getStringExtra("storeId");
        /**
         * 初始化 控件
         */
        loadingLayout = findViewById(R.id.storemap_loading_layout);
        loadingLayout.setVisibility(View.GONE);

        store_name = (TextView) findViewById(R.id.store_name);
        store_phone = (TextView) findViewById(R.id.store_phone);
        store_star = (RatingBar) findViewById(R.id.store_star);
        store_address = (TextView) findViewById(R.id.store_address);
        store_distance = (TextView) findViewById(R.id.store_distance);
        searchtext = (TextView) findViewById(R.id.search_layout);
        selectstore_none = (TextView) findViewById(R.id.selectstore_none);
        llStoreFunction = (LinearLayout) findViewById(R.id.llStoreFunction);

        // Tapping the store info panel confirms the shown store, the same as tapping a marker's
        // info window.
        findViewById(R.id.rlStoreInfo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmStore(null);
                    }
                });

        findViewById(R.id.storemap_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        // Starts walking navigation from the last location fix to the shown store. whichStore
        // never goes negative, so in practice the guard that matters is the fix check.
        findViewById(R.id.rlDaohang).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (whichStore >= 0) {
                            // Either coordinate being exactly 0 is treated as "no fix", matching
                            // the initial field values.
                            if (geoLat == 0 || geoLng == 0) {
                                ToastCenterUtil.warningShowShort(
                                        SelectInstallStore.this,
                                        "实时定位尚未成功，请稍后再试");
                                return;
                            }
                            DialogUtil.showCustomMsgDialog(
                                    SelectInstallStore.this,
                                    "导航",
                                    "是否导航去 "
                                            + storeList
                                            .optJSONObject(whichStore)
                                            .optString("storeName"),
                                    new DialogListener() {
                                        @Override
                                        public void onClick() {
                                            LatLng nowLocation = new LatLng(
                                                    geoLat, geoLng);
                                            // The route starts at the current fix, has no
                                            // waypoints (null), and ends at latLng, which is set
                                            // by the last changeStore.
                                            AmapNaviParams params = new AmapNaviParams(
                                                    new Poi("当前位置",
                                                            nowLocation, ""),
                                                    null,
                                                    new Poi(storeList
                                                            .optJSONObject(
                                                                    whichStore)
                                                            .optString(
                                                                    "storeName"),
                                                            latLng, ""),
                                                    AmapNaviType.WALK);
                                            params.setUseInnerVoice(true);
                                            // This activity is passed as the INaviInfoCallback.
                                            // Its callback methods below are empty, so route
                                            // events are received but ignored.
                                            AmapNaviPage
                                                    .getInstance()
                                                    .showRouteActivity(
                                                            getApplicationContext(),
                                                            params,
                                                            SelectInstallStore.this);
                                        }
                                    });
                        }
                    }
                });

        // Shows a confirm dialog and then opens the dialer prefilled with the shown phone text.
        // ACTION_DIAL does not place the call itself.
        findViewById(R.id.rlDianhua).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(store_phone.getText().toString())) {
                            DialogUtil.showCustomMsgDialog(
                                    SelectInstallStore.this,
                                    "呼叫",
                                    store_phone.getText().toString(),
                                    new DialogListener() {
                                        @Override
                                        public void onClick() {
                                            // 用intent启动拨打电话
                                            Intent intent = new Intent(
                                                    Intent.ACTION_DIAL, Uri
                                                    .parse("tel:"
                                                            + store_phone
                                                            .getText()
                                                            .toString()));
                                            startActivity(intent);
                                        }
                                    });

                        }
                    }
                });

        // The map must exist before the data branch below, because the local path calls setMarker
        // and changeStore, which use aMap and the marker list.
        setMap(savedInstanceState);


        /**
         *=========================================初始化数据 ============================================================
         */

        if (getIntent().hasExtra("installStoreId")) {// 从扫描入口进来的
            // QR-code entry: one store is shown, so the search bar and the previous/next arrows
            // are hidden.
            findViewById(R.id.reviewStore4QRCode).setVisibility(View.VISIBLE); // 从扫描二维码进来
            findViewById(R.id.search4StoreList).setVisibility(View.GONE); // 搜索框、筛选框
            findViewById(R.id.map_leftarrow).setVisibility(View.GONE); // 之前按钮
            findViewById(R.id.map_rightarrow).setVisibility(View.GONE);// 之后按钮
            getStore4QRCode();
        } else {
            // Only fills the default pinjieAddress. The search box text changes after a picker
            // selection.
            initStores(); // 搜索框的地址信息
            isLocal = getIntent().getBooleanExtra("isLocal", false); // 是否是本地安装门店列表
            /**
             * 判断是否为本地门店
             */
            if (isLocal) {
                ((TextView) findViewById(R.id.store_islocal))
                        .setText("查看安装门店地址");
            }

            /**
             * 判断当前门店获取方式
             */
            if (isLocal && SystemUtil.getStoreJson(SelectInstallStore.this) != null) {// 从本地获取
                // The cache is read twice. whichStore is chosen before setMarker and changeStore
                // because changeStore displays the entry at that index. Setting isGetStores keeps
                // the location callback from replacing the local list with a server one.
                loadingLayout.setVisibility(View.GONE);
                storeList = SystemUtil.getStoreJson(SelectInstallStore.this);
                setWhichStore(); // 设置默认门店
                setMarker(); // 设置地图marker
                changeStore(true);
                isGetStores = true;
            } else { // 从服务端获取
                // Server path: the first location callback sees isGetStores false and calls
                // getStores.
                isGetStores = false;
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
        /**====================================================================================================
         */

    }

    /***
     * 设置地图
     *
     * @param savedInstanceState
     */
    public void setMap(Bundle savedInstanceState) {
        // mMapView.onCreate must receive the saved state before getMap is called. The map then
        // gets a LocationSource that starts an AMapLocationClient on activation.
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        // On a successful fix (error code 0), stores the coordinates and forwards them to the blue
        // dot. The first such fix calls changeStore(true); if no list is loaded yet, that shows
        // the empty panel until getStores answers.
        AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (mListener != null && aMapLocation != null) {
                    if (aMapLocation != null && aMapLocation != null
                            && aMapLocation.getErrorCode() == 0) {
                        geoLng = aMapLocation.getLongitude();
                        geoLat = aMapLocation.getLatitude();
                        mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                        if (!isinit) {
                            changeStore(true);
                            isinit = true;
                        }

                    }
                }
                // Runs even when the fix failed or mListener is null. Example: if the first result
                // is an error, geoLng and geoLat stay 0, so getStores sends areaid=110101001
                // instead of lng/lat.
                if (!isGetStores) {
                    isGetStores = true;
                    getStores(String.valueOf(currentAreaCode), true);
                }
            }
        };
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(
                    LocationSource.OnLocationChangedListener onLocationChangedListener) {
                mListener = onLocationChangedListener;
                // The client is built only once. A repeated activate call only replaces mListener.
                if (mlocationClient == null) {
                    mlocationClient = new AMapLocationClient(
                            SelectInstallStore.this);
                    // The interval is 1000*60*6 = 360000 ms, so high-accuracy fixes arrive about
                    // every six minutes after the first.
                    mLocationOption = new AMapLocationClientOption();
                    // 设置定位监听
                    mlocationClient.setLocationListener(locationListener);
                    // 设置为高精度定位模式
                    mLocationOption
                            .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    // 设置定位间隔
                    mLocationOption.setInterval(1000 * 60 * 6);
                    // 设置定位参数
                    mlocationClient.setLocationOption(mLocationOption);
                    // 启动定位
                    mlocationClient.startLocation();
                }
            }

            @Override
            public void deactivate() {
                // Stops and destroys the client and nulls it, so the next activate builds a fresh
                // one.
                mListener = null;
                if (mlocationClient != null) {
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                }
                mlocationClient = null;
            }
        });

        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.circle));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // Stroke and fill both use alpha 0, which hides the accuracy circle and leaves only the
        // custom icon.
        aMap.setMyLocationStyle(myLocationStyle);
        // 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationEnabled(true);
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(1);
        aMap.setMyLocationEnabled(true);// 显示定位层并且可以触发定位,默认是flase

        // Matches the tapped marker to a store by storeName and updates the panel without moving
        // the camera. If several stores share the name, each match calls changeStore and the last
        // one wins. Returning true consumes the tap, so the info window is shown explicitly.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                int position = 0;
                for (int i = 0; i < storeList.length(); i++) {
                    if (isLocal) {
                        JSONObject ob = storeList.optJSONObject(i);
                        if (ob.optString("storeName").equals(marker.getTitle())) {
                            position = i;
                            whichStore = position;
                            changeStore(false);
                        }
                    } else {
                        JSONObject ob = storeList.optJSONObject(
                                i).optJSONObject("oneInstallStore");
                        if (ob.optString("storeName")
                                .equals(marker.getTitle())) {
                            position = i;
                            whichStore = position;
                            changeStore(false);
                        }
                    }

                }
                marker.showInfoWindow();
                return true;
            }
        });
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
    }

    /***
     * 设置门店标记
     */
    public void setMarker() {
        // Clears the map overlays and the marker list together so both stay aligned with
        // storeList. Each marker carries its unwrapped store object, which getInfoWindow reads.
        aMap.clear();
        marker.clear();
        // 添加每个门店的Marker
        for (int i = 0; i < storeList.length(); i++) {
            JSONObject ob = null;
            if (isLocal) {
                ob = storeList.optJSONObject(i);
            } else {
                // 获取对应的每一个门店的oneInstallStore信息
                ob = storeList.optJSONObject(i).optJSONObject(
                        "oneInstallStore");
            }
            // optDouble yields NaN when "latitude" or "longitude" is missing from the store
            // object.
            LatLng llnn = new LatLng(ob.optDouble("latitude"),
                    ob.optDouble("longitude"));
            Marker m = aMap.addMarker(new MarkerOptions().position(llnn)
                    .title(ob.optString("storeName"))
                    .snippet(ob.optString("storeAddr"))
                    .icon(BitmapDescriptorFactory.defaultMarker(0))
                    .visible(true));
            m.setObject(ob);
            marker.add(m);
        }
    }

    /***
     * 初始化地图相机位置
     */
    public void initMap(LatLng ll, boolean Move_Camera) {
        // Assumes setMarker has run for the current storeList. Otherwise the marker at whichStore
        // may not exist.
        marker.get(whichStore).showInfoWindow();
        if (Move_Camera) {
            aMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(ll, 13, 0, 0))); // 设置默认缩放为lv=13,倾斜角度为0度，视角为0度
        }
    }

    /**
     * 初始化 搜索框地址
     */
    private void initStores() {

        // Only the field is set here. searchtext is written from pinjieAddress after a picker
        // selection.
        pinjieAddress = "北京市 市辖区 东城区 景山街道";
    }

    /**
     * 根据 areaid,获取对应的门店信息
     */
    private void getStores(String areaid, boolean isJingque) {
        // When isJingque is true, lng/lat are sent if a fix exists, otherwise areaid. When it is
        // false, areaid is always sent; for example, a picker selection queries by area even with
        // a known fix. Optional "pid" and "amount" extras are forwarded.
        loadingLayout.setVisibility(View.VISIBLE);
        String url = "http://shop-api.example/appAddr/AppAddr!getAllInstallAddrByAreaid";
        RequestParams params = new RequestParams();
        if (isJingque) {
            if (geoLng != 0 && geoLat != 0) {
                params.addParameter("lng", String.valueOf(geoLng));
                params.addParameter("lat", String.valueOf(geoLat));
            } else {
                params.addParameter("areaid", areaid);
            }
        } else {
            params.addParameter("areaid", areaid);
        }
        if (getIntent().getStringExtra("pid") != null) {
            params.addParameter("pid", getIntent().getStringExtra("pid"));
        }
        if (getIntent().getStringExtra("amount") != null) {
            params.addParameter("amount", getIntent().getStringExtra("amount"));
        }
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params,
                new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                        loadingLayout.setVisibility(View.GONE);
                        // Reset before choosing a store so an index from the previous list can't
                        // run past the new one. A non-zero status still leaves it at 0 with the
                        // old list and markers.
                        whichStore = 0;
                        if ("0".equals(jsonObject.optString("status"))) {
                            storeList = jsonObject.optJSONArray("response");
                            // Must precede setMarker, which reads entries as wrapped only when
                            // isLocal is false.
                            isLocal = false;
                            setMarker();
                            // A requested store id takes priority over the saved default. If the
                            // id is not found, whichStore stays 0 and setWhichStore is not
                            // consulted.
                            if (!TextUtils.isEmpty(intentStoreId)) {
                                for (int i = 0; i < storeList.length(); i++) {
                                    if (intentStoreId.equals(storeList
                                            .optJSONObject(i)
                                            .optJSONObject("oneInstallStore")
                                            .optString("storeId"))) {
                                        whichStore = i;
                                        // Cleared after the first match, so later area searches
                                        // pick the saved default instead.
                                        intentStoreId = "";
                                        break;
                                    }
                                }
                            } else {
                                setWhichStore(); // 判断有默认、没有默认
                            }
                            // With an empty response array, this shows the "no store" panel.
                            changeStore(true);
                        } else {
                            ToastCenterUtil.errorShowShort(
                                    SelectInstallStore.this,
                                    jsonObject.optString("description"));
                        }

                    }

                    @Override
                    public void onFailure() {
                        // On a transport failure, the panel switches to "no store" while storeList
                        // and the markers keep their previous contents.
                        loadingLayout.setVisibility(View.GONE);
                        selectstore_none.setVisibility(View.VISIBLE);
                        llStoreFunction.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * 当点击 之前 之后 转换显示当前门店的信息
     */
    public void changeStore(boolean MoveCamera) {
        // Shows the entry at whichStore: it unwraps the store, centers the map if asked, fills the
        // panel, saves the store JSON as the default, and keeps its area id. A null or empty list
        // resets the panel instead.
        if (storeList != null && storeList.length() > 0) {
            // 当前position的门店的信息
            selectstore_none.setVisibility(View.GONE);
            llStoreFunction.setVisibility(View.VISIBLE);
            if (isLocal) {
                oneInstallStore = storeList.optJSONObject(whichStore);
            } else {
                oneInstallStore = storeList.optJSONObject(whichStore)
                        .optJSONObject("oneInstallStore");
            }
            latLng = new LatLng(oneInstallStore.optDouble("latitude"),
                    oneInstallStore.optDouble("longitude"));
            initMap(latLng, MoveCamera); // 变换地图到地当前点
            /**
             * 设置页面上展示的信息
             */
            store_name.setText(oneInstallStore.optString("storeName"));
            store_phone.setText(oneInstallStore.optString("storePhone"));
            if (oneInstallStore.has("star")) {
                // optLong truncates the value, so "star": 3.5 shows 3 stars. A store without
                // "star" shows 5.
                store_star.setRating(oneInstallStore.optLong("star"));
            } else {
                store_star.setRating(5);
            }

            store_address.setText(oneInstallStore.optString("storeAddr"));
            store_distance.setText("| "
                    + oneInstallStore.optString("distanceDesc"));
            // 记录为默认门店
            AppAplication.setDefaultStoreId(oneInstallStore.toString());
            // Falls back to 110101001 when "areaid" is missing or can't be read as an int.
            currentAradid = oneInstallStore.optInt("areaid", 110101001);

        } else {
            // Clears the panel when there is nothing to show. The phone text keeps its label, so
            // the call button's empty check still passes.
            selectstore_none.setVisibility(View.VISIBLE); // 该地区暂无安装门店
            llStoreFunction.setVisibility(View.GONE);
            store_name.setText("");
            store_phone.setText("联系电话: ");
            store_address.setText("");
            store_distance.setText("");
            store_star.setRating(5); // 默认都是5星
        }

    }

    /**
     * The area picker is built on the first onResume rather than in onCreate. Later resumes reuse
     * the same picker.
     */
    boolean isFirstInitAreaOptions = true;

    /**
     * pvOptions is non-null only after onResume has run initAreaOptions.
     */
    public void search(View v) {
        pvOptions.show();
    }

    /**
     * Builds a four-level, non-cyclic picker from AreaUtil's province, city, area and town lists.
     * A selection becomes an area code plus display text, followed by an area-only store query.
     */
    private void initAreaOptions() {
        /**
         * 初始化 地址选择器数据
         */
        pvOptions = new OptionsPickerView<JSONObject>(SelectInstallStore.this, 4);
        pvOptions.setPicker(AreaUtil.getProvinceList("province"), AreaUtil.getProvinceList("city"), AreaUtil.getProvinceList("area"), AreaUtil.getProvinceList("town"), true);
        pvOptions.setTitle("选择地区");
        pvOptions.setCyclic(false, false, false, false);
        // 设置默认选中的项目

        pvOptions.setSelectOptions(0);
        // 监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(JSONObject option1, JSONObject option2, JSONObject option3, JSONObject option4) {
                // Only the names are kept here. The area code comes from the "code" fields below.
                provinceid = option1.optString("name");
                cityid = option2.optString("name");
                areaid = option3.optString("name");
                if (option4 != null && !"无".equals(option4.optString("name"))) {
                    // A fourth-level code of "100000000" is replaced by the third level's code;
                    // any other fourth-level code is used as is. Integer.parseInt throws if a code
                    // is not numeric.
                    if ("100000000".equals(option4.optString("code"))) {
                        currentAreaCode = Integer.parseInt(option3.optString("code", "110101"));
                    } else {
                        currentAreaCode = Integer.parseInt(option4.optString("code", "110101001"));
                    }
                    pinjieAddress = provinceid + "  " + cityid + "  " + areaid + "  " + option4.optString("name");
                } else {
                    // With no usable fourth level (null or "无"), the third level's code is used,
                    // defaulting to 110101 when "code" is absent.
                    pinjieAddress = provinceid + "  " + cityid + "  " + areaid;
                    currentAreaCode = Integer.parseInt(option3.optString("code", "110101"));
                }
                searchtext.setText(pinjieAddress);
                // false forces an areaid query, so the picked area wins over the current location.
                getStores(String.valueOf(currentAreaCode), false);
            }
        });

    }

    /**
     * Steps back one store, wrapping from index 0 to the last; for a list of 4, index 0 goes to 3.
     * A one-store list only shows a toast. A null or empty list leaves the index alone, but
     * changeStore still runs and shows the empty panel.
     */
    public void beforeStore(View v) {
        if (storeList != null && storeList.length() == 1) {
            ToastCenterUtil.warningShowShort(this, "此地区只有一个安装门店");
            return;
        }
        if (storeList != null && storeList.length() > 0) {
            if (whichStore == 0) {
                whichStore = storeList.length() - 1; // 数组中的位置
            } else {
                whichStore--;
            }
        }

        changeStore(true);
    }

    /**
     * Steps forward one store, wrapping from the last index to 0; for a list of 4, index 3 goes to
     * 0. The single-store and empty-list cases behave as in beforeStore.
     */
    public void afterStore(View v) {
        if (storeList != null && storeList.length() == 1) {
            ToastCenterUtil.warningShowShort(this, "此地区只有一个安装门店");
            return;
        }
        if (storeList != null && storeList.length() > 0) {
            if (whichStore == storeList.length() - 1) {
                whichStore = 0; // 数组中的位置
            } else {
                whichStore++;
            }
        }

        changeStore(true);
    }

    /**
     * Sends the whole list as a JSON string along with its shape flag. The chosen index comes back
     * in onActivityResult under request code 1.
     */
    public void gotoStoresList(View v) {
        if (storeList != null && storeList.length() > 0) {
            Intent intent = new Intent(this, StoresListActivity.class);
            intent.putExtra("stores", storeList.toString());
            intent.putExtra("isLocal", isLocal);
            startActivityForResult(intent, 1);
        } else {
            ToastCenterUtil.warningShowShort(this, "此区域暂无安装门店");
        }

    }

    /**
     * In local mode, confirming just closes the screen. In server mode, it returns the unwrapped
     * store, its area id, the wrapper's "timeMapList" when present, and "proOneInstallPrice". When
     * opened from DetailPageActivity, it starts SubmitRentOrder with the purchase extras instead
     * of returning a result.
     */
    public void confirmStore(View v) {
        if (storeList != null && storeList.length() > 0) {
            if (isLocal) {
                finish();
            } else {
                Intent intent = new Intent();
                // oneInstallStore is set by the changeStore call that follows every list load, so
                // it matches whichStore here.
                intent.putExtra("oneInstallStore", oneInstallStore.toString());
                intent.putExtra("areaid", currentAradid + "");
                // timeMapList and proOneInstallPrice live on the wrapper entry, not on the inner
                // store object. optString gives "" when the price is absent.
                if (storeList.optJSONObject(whichStore) != null) {
                    if (storeList.optJSONObject(whichStore).optJSONArray(
                            "timeMapList") != null) {
                        intent.putExtra("timeMapList", storeList
                                .optJSONObject(whichStore)
                                .optJSONArray("timeMapList").toString());
                    }
                    intent.putExtra("proOneInstallPrice", storeList
                            .optJSONObject(whichStore).optString(
                                    "proOneInstallPrice"));
                }

                // Purchase extras are copied from the incoming intent, so any missing ones are
                // forwarded as null.
                if (getIntent().hasExtra("from")
                        && "DetailPageActivity".equals(getIntent()
                        .getStringExtra("from"))) {
                    // 从详情页直接点击购买进来的
                    intent.putExtra("pid", getIntent().getStringExtra("pid"));
                    intent.putExtra("amount",
                            getIntent().getStringExtra("amount"));
                    intent.putExtra("ordernum",
                            getIntent().getStringExtra("ordernum"));
                    intent.putExtra("from", "DetailPageActivity");
                    intent.putExtra("type", getIntent().getStringExtra("type"));
                    intent.putExtra("carid",
                            getIntent().getStringExtra("carid"));
                    intent.putExtra("cardnum",
                            getIntent().getStringExtra("cardnum"));
                    intent.setClass(this, SubmitRentOrder.class);
                    startActivity(intent);
                } else {
                    // Returned to the caller only when not coming from the detail page. Both
                    // branches then finish.
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "此区域暂无安装门店");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches gotoStoresList. The range check drops the -1 default and any
        // index outside the current list.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (storeList != null && storeList.length() > 0) {
                int position = data.getIntExtra("position", -1);
                if (position >= 0 && position < storeList.length()) {
                    whichStore = position;
                    changeStore(true);
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the location client here too, since deactivate may not have run before the
        // activity ends.
        mMapView.onDestroy();
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Builds the picker once. pvOptions stays null until the first resume.
        if (isFirstInitAreaOptions) {
            initAreaOptions();
            isFirstInitAreaOptions = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, save-state and destroy are forwarded to MapView as its lifecycle requires.
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * The tapped marker's store is already selected, because the marker click handler set
     * whichStore before showing this window.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        confirmStore(null);
    }

    /**
     * These navigation callbacks are left empty; events from the route page have no effect here.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    // -------------自定义InfoWindow------------------------
    @Override
    public View getInfoWindow(Marker marker) {
        // Inflates a new view on every call and fills it from the store object that setMarker
        // attached to the marker.
        View view = getLayoutInflater().inflate(
                R.layout.view_selectinstallstore_map_marker, null);
        TextView tvStoreName = (TextView) view.findViewById(R.id.tvStoreName);
        TextView tvStoreAddress = (TextView) view
                .findViewById(R.id.tvStoreAddress);

        JSONObject jsonObject = (JSONObject) marker.getObject();
        tvStoreName.setText(jsonObject.optString("storeName"));
        tvStoreAddress.setText(jsonObject.optString("storeAddr"));

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Returning null here leaves rendering to the full view built by getInfoWindow.
        return null;
    }

    /**
     * 根据默认门店设置当前门店列表中的 whichStore
     */
    private void setWhichStore() {
        // Moves whichStore to the first entry whose "storeId" equals the saved default. With no
        // saved default or no match, it leaves the index unchanged, which callers have already set
        // to 0. isLocal must already describe the list's shape.
        if (storeList != null && storeList.length() > 0) {
            String defaultAddress = AppAplication.getDefaultStoreId();
            if (!TextUtils.isEmpty(defaultAddress)) {
                for (int i = 0; i < storeList.length(); i++) {
                    JSONObject jsonObject = null;
                    if (isLocal) {
                        jsonObject = storeList.optJSONObject(i);

                    } else {
                        jsonObject = storeList.optJSONObject(i)
                                .optJSONObject("oneInstallStore");

                    }
                    if (defaultAddress.equals(jsonObject.optString("storeId"))) {
                        whichStore = i;
                        break;
                    }
                }

            }
        }
    }

    private void noStore4Buyout() {
        // When the list is empty and the "type" extra is "buyout", replaces the store layout with
        // the noStore4Buyout panel. That panel's toMail button opens AddressListActivity with the
        // pid and amount extras.
        if (storeList.length() == 0) {
            if (getIntent().getStringExtra("type").equals("buyout")) {
                findViewById(R.id.select_store_layout).setVisibility(View.GONE);
                findViewById(R.id.noStore4Buyout).setVisibility(View.VISIBLE);
                findViewById(R.id.toMail).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        SelectInstallStore.this,
                                        AddressListActivity.class);
                                intent.putExtra("pid",
                                        getIntent().getStringExtra("pid"));
                                intent.putExtra("amount",
                                        getIntent().getStringExtra("amount"));
                                startActivity(intent);
                            }
                        });
            }
        }
    }

    private void getStore4QRCode() {
        // Fetches one store by the "installStoreId" extra, sent as "storeid". On failure it shows
        // the loading layout and clears isGetStores, so the next location callback runs an area
        // query.
        String installStoreId = getIntent().getStringExtra("installStoreId");
        String URL = "http://shop-api.example/appAddr/AppAddr!showOneInstallStoreById";
        RequestParams params = new RequestParams();
        params.addParameter("storeid", installStoreId);

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), URL, params,
                new ICallBack() {

                    @Override
                    public void onFailure() {
                        isGetStores = false;
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            if (json.optInt("status") == 0) {
                                LogUtils.i("获取二维码的门店信息", json.toString());
                                JSONObject storeObj = json.optJSONObject("response");
                                // Saves the whole store JSON as the default and confirms this to
                                // the user with a toast.
                                AppAplication.setDefaultStoreId(storeObj.toString());
                                ToastCenterUtil.sucessShowLong(getApplicationContext(), "已设为默认门店");
                                // Wraps the store as {"oneInstallStore": store} so it matches the
                                // server-list shape; isLocal is never set on this path, so it
                                // stays false. Any JSONException from put is swallowed by the
                                // empty catch.
                                JSONArray array = new JSONArray();
                                JSONObject entry = new JSONObject();
                                entry.put("oneInstallStore", storeObj);
                                array.put(0, entry);
                                storeList = array;
                                // With one entry, whichStore stays 0. The calls then follow the
                                // same order as the other paths: pick the index, draw markers,
                                // then show the store.
                                setWhichStore(); // 设置当前展示的门店
                                setMarker();
                                changeStore(true);
                                isGetStores = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }
}
