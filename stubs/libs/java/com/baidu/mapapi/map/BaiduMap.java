/*
 * Stand-in for the Baidu map SDK's map (not served by any registry): keeps the overlays, the
 * "my location" data and the map status it is given, with getters so a test can check them.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MapStatus mapStatus;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    /** Centre and zoom, as made by MapStatusUpdateFactory. */
    public void setMapStatus(MapStatus status) {
        mapStatus = status;
    }

    /** Null until a status was set. */
    public MapStatus getMapStatus() {
        return mapStatus;
    }

    void clear() {
        overlays.clear();
        locationData = null;
    }
}
