package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

/** Plain stand-in for the AMap navigation SDK (a navigation engine, not rebuilt): a route request. */
public class AmapNaviParams {
    /**
     * All arguments are dropped here; AMap keeps them for the route request.
     */
    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
    }

    public AmapNaviParams setUseInnerVoice(boolean useInnerVoice) {
        return this;
    }
}
