package com.amap.api.navi;

/** Plain stand-in for the AMap navigation SDK (a navigation engine, not rebuilt): travel modes. */
public enum AmapNaviType {
    DRIVER, WALK, RIDE
}
