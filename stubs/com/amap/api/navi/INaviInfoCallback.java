package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;

/** Plain stand-in for the AMap navigation SDK (a navigation engine, not rebuilt): navigation events, exactly those the app implements. */
public interface INaviInfoCallback {
    void onInitNaviFailure();

    void onGetNavigationText(String text);

    void onLocationChange(AMapNaviLocation location);

    void onArriveDestination(boolean isEmulator);

    void onStartNavi(int type);

    void onCalculateRouteSuccess(int[] routeIds);

    void onCalculateRouteFailure(int errorCode);

    void onStopSpeaking();

    void onReCalculateRoute(int type);

    void onExitPage(int type);
}
