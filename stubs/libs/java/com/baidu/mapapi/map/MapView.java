/*
 * Stand-in for the Baidu map SDK's map view (not served by any registry): a plain View holding a
 * BaiduMap, which keeps what the app puts on the map. Nothing is drawn; there is no renderer.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // a plain view has no zoom controls to show or hide
    }

    /** The map is gone: drops its overlays and location. */
    public void onDestroy() {
        map.clear();
    }
}
