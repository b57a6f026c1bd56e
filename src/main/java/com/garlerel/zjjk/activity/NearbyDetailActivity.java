/*
 * Shows one place taken from the static detail field. A map marks both the user's stored position
 * and the place, and the place's detail page loads in a WebView. The caller must set detail before
 * starting this activity. If detail is null or has an empty detail URL, a toast is shown and the
 * activity finishes. The map view's lifecycle is forwarded through resume, pause and destroy.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.util.ToastUtil;

public class NearbyDetailActivity extends Act_Base implements View.OnClickListener {

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private WebView webView;
	
	/**
	 * This is static and shared across instances. It is read only in onCreate, so it must be
	 * assigned before the activity starts.
	 */
	public static PoiDetailResult detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_detail);
		((TextView) findViewById(R.id.title_tv)).setText("详情");
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		mMapView = (MapView) findViewById(R.id.bmapView);
		webView = (WebView) findViewById(R.id.web_view);
		findViewById(R.id.img_go_here).setOnClickListener(this);
		mBaiduMap = mMapView.getMap(); 
		// finish() does not end onCreate at once, so the else branch is what skips loading when
		// the data is bad.
		if (detail ==  null || TextUtils.isEmpty(detail.getDetailUrl())){
			ToastUtil.showToast("数据出错");
			finish();
		}else{
			showMyLocationInfo(detail.getLocation());		
			webView.getSettings().setJavaScriptEnabled(true);
			// With a plain WebViewClient, followed links load inside this WebView instead of
			// handing off to a browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(detail.getDetailUrl());
		}
	}

	/**
	 * 显示我的位置
	 */
	private void showMyLocationInfo(LatLng location) {
		// The user's position comes from the Declare singleton's latitude and longitude fields.
		LatLng myLatLng = new LatLng(Declare.getInstance().latitude, Declare.getInstance().longitude);
		MarkerOptions ooMarker = new MarkerOptions()
		.position(myLatLng)
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_geo));
		mBaiduMap.addOverlay(ooMarker);
		// If the place has no location, location is reassigned so the camera centers on the user
		// at zoom 19.
		if (location != null){
			ooMarker = new MarkerOptions()
			.position(detail.getLocation())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_marker_1));
			mBaiduMap.addOverlay(ooMarker);
		}else{
			location = myLatLng;
		}
		MapStatus mMapStatus = new MapStatus.Builder().target(location).zoom(19f).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map and WebView are released before super.onDestroy().
		mMapView.onDestroy();
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
