/*
 * Builds marker options for a map overlay from a position, an icon and an optional Bundle. The
 * Bundle travels with the marker, and a click handler can read it back with getExtraInfo.
 */
package talrivik.com.constant;

import android.os.Bundle;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 地图覆盖物
 */
public class OverLayUtils {

    /**
     * 在 latLng 处显示 icon 的标注，extraInfo 随标注保存（可为 null）
     */
    public static OverlayOptions getMarkerOptions(LatLng latLng, Bundle extraInfo, BitmapDescriptor icon) {
        return new MarkerOptions()
                .position(latLng)
                .icon(icon)
                .extraInfo(extraInfo);
    }
}
