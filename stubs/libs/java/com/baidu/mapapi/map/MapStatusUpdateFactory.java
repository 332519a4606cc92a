/*
 * Stand-in for the Baidu map SDK's map status factory (not served by any registry).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

    /** The status centred on latLng at this zoom, for BaiduMap.setMapStatus. */
    public static MapStatus newLatLngZoom(LatLng latLng, float zoom) {
        return new MapStatus(latLng, zoom);
    }
}
