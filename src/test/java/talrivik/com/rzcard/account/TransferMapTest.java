/*
 * Checks the nearby load-machine map. A GPS fix is planted in the shadow LocationManager before
 * the screen starts, and the activity is launched by its class name. The test waits until the map
 * has a status and overlays, then checks the map's centre, its location data and its markers. The
 * expected values come straight from the planted fix and from StandInServer's site list.
 */
package talrivik.com.rzcard.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the nearby load machines map opens centred on where the device is, with 9012's load machines. */
@RunWith(RobolectricTestRunner.class)
public class TransferMapTest {

    @Test
    public void mapCentresOnTheDeviceAndMarksTheLoadMachines() {
        // The reset restores the default site list that the marker positions below are compared
        // with.
        StandInServer.start();
        StandInServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.7512);
        fix.setLongitude(119.2105);
        fix.setAccuracy(25f);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider and the last known fix are set before the activity is created, so its first
        // location read finds them. The 25 accuracy is checked back on the map later.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Intent intent = new Intent().setClassName(app, "talrivik.com.rzcard.account.TransferMapActivity");
        // Fails here with a clear assertion if the manifest does not declare the activity, instead
        // of failing at start.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        Activity screen = AppHost.start(intent);
        final BaiduMap map = ((MapView) screen.findViewById(R.id.transfer_pos_map)).getMap();
        // Both a map status and at least one overlay must exist, since the markers can only be
        // added after the site answer arrives.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getMapStatus() != null && !map.getOverlays().isEmpty();
            }
        }, 5000);
        assertTrue(AppHost.visibleTexts(screen).contains("附近圈存机"));
        assertTrue(map.isMyLocationEnabled());
        // The map centre must equal the planted fix to within 1e-9 degrees.
        assertEquals(35.7512, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(119.2105, map.getMapStatus().target.longitude, 1e-9);
        assertEquals(25f, map.getLocationData().accuracy, 0f);
        // the load machines (type 2) of the stand-in's sites, not the top-up sites
        List<String> marked = new ArrayList<String>();
        // Every overlay is cast to Marker, so any other kind of overlay on the map would fail the
        // test.
        for (Overlay marker : map.getOverlays()) {
            marked.add(((Marker) marker).getPosition().latitude + "," + ((Marker) marker).getPosition().longitude);
        }
        // Order matters: exactly two markers, in the order the overlays were added.
        assertEquals("[35.756,119.2038, 35.7438,119.2229]", marked.toString());
    }
}
