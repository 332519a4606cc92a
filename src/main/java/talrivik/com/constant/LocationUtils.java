/*
 * Static helpers around the Baidu location and map SDK. They build a location client, convert GPS
 * points to the map's coordinates, turn a location fix into my-location data, and move the map
 * camera. They keep no state, and the returned client is not started here.
 */
package talrivik.com.constant;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * 百度定位与地图坐标
 */
public class LocationUtils {

    /**
     * 定位客户端：每 scanSpan 毫秒向 listener 报一次位置，坐标为百度经纬度（bd09ll）。需调用 start()
     */
    public static LocationClient initBDLocation(Context context, BDLocationListener listener, int scanSpan) {
        // Uses the application context, so the client does not hold the calling screen.
        LocationClient client = new LocationClient(context.getApplicationContext());
        client.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        // Fixes arrive in bd09ll, the same map system that getLatLng converts GPS points into.
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpan);
        client.setLocOption(option);
        return client;
    }

    /**
     * GPS 坐标转为地图（百度）坐标
     */
    public static LatLng getLatLng(LatLng gpsLatLng) {
        return new CoordinateConverter()
                .from(CoordinateConverter.CoordType.GPS)
                .coord(gpsLatLng)
                .convert();
    }

    /**
     * 定位结果转为地图上"我的位置"
     */
    public static MyLocationData getLocationData(BDLocation location) {
        // The fix's radius becomes the accuracy circle drawn around the point.
        return new MyLocationData.Builder()
                .accuracy(location.getRadius())
                .latitude(location.getLatitude())
                .longitude(location.getLongitude())
                .build();
    }

    /**
     * 地图以 (lat, lng) 为中心，缩放到 zoom
     */
    public static void setUserMapCenter(double lat, double lng, float zoom, BaiduMap baiduMap) {
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }
}
