package com.amap.api.navi.model;

/** Plain stand-in for the AMap navigation SDK (a navigation engine, not rebuilt): a position during navigation, never made. */
public class AMapNaviLocation {
}
