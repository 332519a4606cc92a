/*
 * Shows a Baidu map with a marker for each card-loading station returned by the server, plus the
 * user's own location. initViews initialises the map SDK, sets up the map and starts the location
 * client, and initVariables sends request 9012. requestSuccess parses the shed_info list and adds
 * one overlay per station. The location listener moves the user dot and recentres the map, and
 * onDestroy releases the map and the location client.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import talrivik.com.buscard.R;
import talrivik.com.constant.LocationUtils;
import talrivik.com.constant.OverLayUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.TransPosData;
import talrivik.com.rzcard.bean.TransferPosBean;
import talrivik.com.rzcard.record.TransPostionActivity;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class TransferMapActivity extends CardBaseActivity {

	private List<TransferPosBean> mTransferList;
	private List<Overlay> busOverLays;
	private String mErrmsg;
	
	private LocationClient mLocationClient;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	
	private BitmapDescriptor transferBitmap = null;
	public MyLocationListener mMyLocationListener = new MyLocationListener();

	private boolean end = false;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		// The Baidu map SDK must be initialised before the layout containing the MapView is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.activity_transfer_map);
		initHeadLay("附近圈存机");
		
		mMapView = (MapView) findViewById(R.id.transfer_pos_map);
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mBaiduMap.setMyLocationEnabled(true);
		
		mLocationClient = LocationUtils.initBDLocation(this, mMyLocationListener, 100000);
		mLocationClient.start();
		
		transferBitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_point);
	}

	@Override
	protected void initVariables() {
		transferInfo();
	}

	private void transferInfo() {
		// Any previous list is discarded before each request.
		mTransferList = null;
		RequestParams params = new RequestParams.Builder()
				.putParam("query_type", TransPostionActivity.LOAD_TYPE).build();
		requestData(9012, params, TransPosData.class);
	}

	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		super.requestSuccess(baseBean, config);
		if (baseBean.getRequestTag() == 9012) {
			// shed_info is parsed as a JSON array; a null result adds no markers.
			mTransferList = JsonUtil.parseArray(((TransPosData) baseBean).getShed_info(), TransferPosBean.class);
			if (mTransferList != null) {
				addTransfer(mTransferList);
			}
		}
	}

	private void addTransfer(List<TransferPosBean> realTimeList) {
		busOverLays = new ArrayList<Overlay>();
		
		for (int i = 0; i < realTimeList.size(); i++) {
			final Double busLat = Double.valueOf(realTimeList.get(i).getLat());
			final Double busLng = Double.valueOf(realTimeList.get(i).getLng());
			
			final LatLng sourceLatLng = new LatLng(busLat, busLng);
			// Each station's coordinates pass through LocationUtils.getLatLng before becoming the
			// marker position.
			final LatLng busLatLng = LocationUtils.getLatLng(sourceLatLng);
			
			final OverlayOptions option = OverLayUtils.getMarkerOptions(busLatLng, null, transferBitmap);
			final Overlay overlay = mBaiduMap.addOverlay(option);
			// Overlays are kept in a list that is rebuilt on every call to addTransfer.
			busOverLays.add(overlay);
		}
	}


	@Override
	protected void onDestroy() {
		// The map is torn down before super.onDestroy; location updates are then stopped and the
		// listener unregistered.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
		
		mErrmsg = ""; 
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
	}
	
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// Null fixes are ignored; each real fix recentres the map on the user at zoom 15.
			if (bdLocation != null) {
				mBaiduMap.setMyLocationData(LocationUtils.getLocationData(bdLocation));
				LocationUtils.setUserMapCenter(bdLocation.getLatitude(), 
						bdLocation.getLongitude(), 15.0f, mBaiduMap);
			}
		}
	}
}
