/*
 * Shows the user's trailers on a Baidu map. On create it builds the map view and starts a location
 * request that pans the map to the device. It also requests the trailer list, and the list
 * response (code 36) fills `list` and adds one marker per item that has coordinates. Each marker
 * carries its `BranchModel` in a bundle under "info". Tapping a marker fills the bottom panel and
 * rebinds the phone and submit listeners to that item. Submit sends `addTrailer`, and its success
 * (code 19) closes this screen and `Act_DotList`. The map's lifecycle is forwarded from the
 * activity callbacks.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.bmapmodule.loc.BLocationManager;
import com.garlerel.sortnetwork.util.JSONHelper;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.BranchModel;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @info 地图展示
 */

public class Act_DotMap extends Act_Base {

	private RelativeLayout mRlMapView;// 地图布局
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private TextView txt_name, txt_phone, txt_no, txt_boxno, txt_address, txt_trailer_no;
	private LinearLayout ll_bottom;
	private Button submitBtn;
	/**
	 * Holds the last parsed trailer list. Each list response replaces its contents in place rather
	 * than swapping the reference.
	 */
	private List<BranchModel> list;
	/**
	 * Created lazily on the first `getMyLocation` call and reused on later calls.
	 */
	private BLocationManager mBLocationManager;
	// 当前marker
	private BitmapDescriptor mCurrentMarker;

	private BMapUtil.CallbackManager.LocateWithGeoCallback locateWithGeoCallback = new BMapUtil.CallbackManager.LocateWithGeoCallback() {
		@Override
		public void onSuccess(BDLocation location, ReverseGeoCodeResult result) {
			// The `mMapView` check drops a location result that arrives after `onDestroy`.
			if (location != null && mMapView != null) {
				// 设置定位数据
				MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				// The location data is set before the layer is enabled, so the layer first draws
				// at the current fix.
				mBaiduMap.setMyLocationEnabled(true);
				// 设置定位图标
				MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false,
						mCurrentMarker);
				mBaiduMap.setMyLocationConfigeration(config);
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLng(ll);
				// `newLatLng` only moves the centre, so the zoom set in `initMap` is kept.
				mBaiduMap.animateMapStatus(statusUpdate);
			}
		}

		@Override
		public void onError(int errorCode, BDLocation location) {
			// Only error code 0 shows a message; any other code is ignored silently.
			if (errorCode == 0) {
				processLocationFailed();
			}
		}

		private void processLocationFailed() {
			ToastUtil.showToast("定位失败", Toast.LENGTH_SHORT);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dot_map);

		initHttpCallbackHandler();
		// `initView` must run after `setContentView`, because it looks up views from that layout.
		initView();
		// The list is created before `onRefresh` so the list response can clear and fill it.
		list = new ArrayList<BranchModel>();
		// The map is built before the trailer request, so `mBaiduMap` exists when markers are
		// added.
		initMap();
		onRefresh();

	}

	private void initView() {

		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_phone = (TextView) findViewById(R.id.txt_phone);
		txt_no = (TextView) findViewById(R.id.txt_no);
		txt_boxno = (TextView) findViewById(R.id.txt_box_no);
		txt_address = (TextView) findViewById(R.id.txt_address);
		txt_trailer_no = (TextView) findViewById(R.id.txt_trailer_no);
		submitBtn = (Button) findViewById(R.id.submitBtn);

		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// The detail panel stays hidden until the first marker tap.
		ll_bottom.setVisibility(View.GONE);

		((TextView) findViewById(R.id.title_tv)).setText("地图展示");
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
	}

	private void initMap() {

		// `bmapView` is only a container; the `MapView` is created in code so that the options can
		// be passed at construction.
		mRlMapView = (RelativeLayout) findViewById(R.id.bmapView);
		// 声明百度样式参数对象
		BaiduMapOptions options = new BaiduMapOptions();
		// 设置地图不允许俯视操作
		options.overlookingGesturesEnabled(false);
		// 设置地图不允许旋转操作
		options.rotateGesturesEnabled(false);
		// 显示比例尺控件
		options.scaleControlEnabled(true);
		// 设置地图允许拖动操作
		options.scrollGesturesEnabled(true);
		options.zoomControlsEnabled(true);
		// 创建地图
		mMapView = new MapView(this, options);
		RelativeLayout.LayoutParams params_map = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mRlMapView.addView(mMapView, params_map);
		mBaiduMap = mMapView.getMap();
		// The map starts at zoom level 5, and the location pan keeps that zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(5.0f);
		mBaiduMap.setMapStatus(msu);
		// 隐藏地图上的logo或缩放控件
		View child = mMapView.getChildAt(1);
		// Only the child at index 1 is hidden, and only when it is an `ImageView` or
		// `ZoomControls`; any other view type is left visible.
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Once shown, the panel stays visible for all later taps.
				if (ll_bottom.getVisibility() == View.GONE){
					ll_bottom.setVisibility(View.VISIBLE);
				}
				// Every marker this class adds gets its bundle in `addOverlay`, so the "info" key
				// read here must match the one written there.
				final BranchModel item = (BranchModel) marker.getExtraInfo().getSerializable("info");
				if (item != null) {
					txt_name.setText(item.contactMan);
					txt_phone.setText(item.contactPhone);
					txt_no.setText(item.billNo);
					txt_trailer_no.setText(item.tailerno);
					txt_boxno.setText(item.containerNo);
					txt_address.setText(item.address);

					// Both listeners are replaced on each tap, so they always act on the most
					// recently tapped item.
					txt_phone.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// `ACTION_DIAL` fills in the dialer without placing the call. If
								// no app handles it, the exception leads to the toast.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.contactPhone));
								startActivity(intent);
							} catch (Exception e) {
								ToastUtil.showToast("未找到拨号应用！", Toast.LENGTH_SHORT);
							}
						}
					});

					submitBtn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							// Coordinates are sent as strings by concatenation; for example, a
							// latitude of 30.5 becomes "30.5".
							RequestHttp.addTrailer(defaultCallbackHandler,item.jobId,item.id,item.longitude+"",item.latitude+"",item.address);
						}
					});
				}

				// Returning true marks the click as handled.
				return true;
			}
		});
		getMyLocation();
	}

	private void getMyLocation() {
		if (mBLocationManager == null) {
			mBLocationManager = BMapUtil.createBLocationManager(getApplicationContext());
		}
		BMapUtil.locateWithGeoResult(mBLocationManager, locateWithGeoCallback);
	}

	public void onRefresh() {
		RequestHttp.getMyTrailersAction(defaultCallbackHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Map lifecycle calls are forwarded so the `MapView` resumes and pauses with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 释放地图，之后到达的定位结果不再使用它
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onRequestStarted(int functionId) {
		// The same loading text is shown for every request, including the trailer list load.
		showLoadingDialog("正在提交");
	}

	@Override
	protected void onRequestAbsolutelyCompleted(int functionId) {
		dismissLoadingDialog();
	}

	@Override
	protected void onFinishedSucceed(int what, Object msgObj) {
		switch (what) {
			case 19: // 加挂
				// Finishing `Act_DotList` through its static instance means success leaves both
				// screens. A list screen that is already finishing is skipped.
				if (Act_DotList.instance != null && !Act_DotList.instance.isFinishing()) {
					Act_DotList.instance.finish();
				}
				finish();
				ToastUtil.showToast("加挂成功", Toast.LENGTH_SHORT);
				break;
			case 36: // 获取挂车列表
				if (msgObj != null) {
					try {
						// The response must be a JSON object with a "list" array. Bad JSON or a
						// missing key throws, and the catch shows a format-error toast.
						JSONArray resultList = new JSONObject(msgObj.toString()).getJSONArray("list");
						ArrayList<BranchModel> dataList = JSONHelper.parseArrayList(resultList, BranchModel.class);
						// A null parse result leaves the previous list and markers unchanged.
						if (dataList != null) {
							list.clear();
							list.addAll(dataList);
							createMarkers();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast("数据格式异常", Toast.LENGTH_SHORT);
					}
				}
				break;
		}
	}

	private void createMarkers() {
		// An empty list adds no markers.
		if (list == null || list.size() <= 0)
			return;
		for (BranchModel item : list) {
			// A zero latitude or longitude counts as missing; for example, (0, 120.1) is skipped
			// and gets no marker.
			if (item.latitude == 0 || item.longitude == 0){
				continue;
			}
			addOverlay(item);
		}
	}

	public void addOverlay(BranchModel bean) {
		// 构建Marker图标
		BitmapDescriptor markerIcon = null;
		// Only `isUrgent == 1` selects the urgent icon; every other value uses the normal icon.
		if (bean.isUrgent == 1) {
			markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.guache_jinji);
		} else {
			markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.guache_feijinji);
		}
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions markerOptions = new MarkerOptions().title(bean.address).position(new LatLng(bean.latitude, bean.longitude)).icon(markerIcon).perspective(false).anchor(0.5f, 1.0f/*中心点在下方*/);
		// 在地图上添加Marker，并显示
		Marker marker = (Marker) mBaiduMap.addOverlay(markerOptions);
		Bundle bundle = new Bundle();
		// The bundle is what the marker click reads back, which requires `BranchModel` to be
		// `Serializable`.
		bundle.putSerializable("info", bean);
		marker.setExtraInfo(bundle);
	}
}
