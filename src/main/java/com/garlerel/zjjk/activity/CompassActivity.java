/*
 * Shows a compass. While the page is in front, the orientation sensor's azimuth rotates the
 * pointer and picks a direction name and a whole-degree angle. Once at start, a location with a
 * reverse-geocoded address fills the location text. The sensor listener is registered in onResume
 * and removed in onPause, so readings stop while the page is hidden. A device without an
 * orientation sensor gets no listener, and the direction text keeps its layout value.
 */
package com.garlerel.zjjk.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.zjjk.R;

/**
 * 指南针：方向传感器转动指针，显示方向、角度和当前位置
 */
public class CompassActivity extends Act_Base {
	/** 八个方向，每个占45度，正北在-22.5度到22.5度之间 */
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private ImageView compassPointer;
	private TextView directionTV, angleTV, locationTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_compass);
		initView();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no such sensor, and onResume then
		// skips registration.
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		locate();
	}

	private void initView() {
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_tv)).setText("指南针");
		compassPointer = (ImageView) findViewById(R.id.compass_pointer);
		directionTV = (TextView) findViewById(R.id.layout_direction);
		angleTV = (TextView) findViewById(R.id.layout_angle);
		locationTV = (TextView) findViewById(R.id.textview_location);
		locationTV.setText(R.string.getting_location);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (orientationSensor != null) {
			// SENSOR_DELAY_GAME delivers frequent updates, so the pointer follows the phone
			// smoothly.
			sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	protected void onPause() {
		// Unregistering a listener that was never registered has no effect, so no null check is
		// needed here.
		sensorManager.unregisterListener(orientationListener);
		super.onPause();
	}

	private SensorEventListener orientationListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[0]：手机朝向与正北的夹角，0~360度
			updateDirection(event.values[0]);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void updateDirection(float degree) {
		// 表盘反向转动，指针始终指向正北
		compassPointer.setRotation(-degree);
		// Rounding gives 360 for readings above 359.5, and the modulo folds that back to 0.
		int angle = Math.round(degree) % 360;
		// Adding 22 moves each 45-degree sector to start about 22 degrees earlier. 22 gives 44/45
		// = 0, north. 23 gives 45/45 = 1, northeast. 337 gives 359/45 = 7, northwest. 338 gives
		// 360/45 = 8, which % 8 folds back to north.
		directionTV.setText(DIRECTIONS[((angle + 22) / 45) % 8]);
		angleTV.setText(angle + "°");
	}

	private void locate() {
		BMapUtil.locateWithGeoResult(BMapUtil.createBLocationManager(getApplicationContext()),
				new BMapUtil.CallbackManager.LocateWithGeoCallback() {
					@Override
					public void onSuccess(BDLocation location, ReverseGeoCodeResult result) {
						// The reverse-geocoded address goes on a second line below the
						// degree-minute coordinates.
						locationTV.setText(getLocationString(location) + "\n" + result.getAddress());
					}

					@Override
					public void onError(int errorCode, BDLocation location) {
						// 0：定位失败；其他：只是地址查询失败，经纬度可用
						if (errorCode == 0) {
							locationTV.setText(R.string.cannot_get_location);
						} else {
							locationTV.setText(getLocationString(location));
						}
					}
				});
	}

	/** 例如：北纬 31°21′  东经 121°35′ */
	private String getLocationString(BDLocation location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		// The sign picks the hemisphere, and exactly 0 counts as north or east.
		String lat = getString(latitude >= 0 ? R.string.location_north : R.string.location_south);
		String lng = getString(longitude >= 0 ? R.string.location_east : R.string.location_west);
		return lat + " " + toDegreeMinute(latitude) + "  " + lng + " " + toDegreeMinute(longitude);
	}

	private String toDegreeMinute(double value) {
		// The hemisphere is already in the text, so only the magnitude is formatted.
		value = Math.abs(value);
		int degree = (int) value;
		// Minutes are truncated, not rounded. 31.359 gives 31 degrees and 0.359 × 60 = 21.54,
		// shown as 21′.
		int minute = (int) ((value - degree) * 60);
		return degree + "°" + minute + "′";
	}
}
