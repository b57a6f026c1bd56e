/*
 * Builds a list of navigation points for a Job and hands it to the navigator when the button is
 * pressed. onCreate reads the Job, disables the button and asks for one location. The callback
 * rebuilds routePoints from the current position, if one was found, followed by the container,
 * delivery and destination places that have coordinates. The button is enabled only once at least
 * two points exist.
 */
package com.garlerel.zjjk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.navisdk.BNavigatorActivity;
import com.baidu.navisdk.BNaviPoint;
import com.garlerel.bmapmodule.BMapUtil;
import com.garlerel.bmapmodule.loc.BLocationManager;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.bean.Job;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线规划：从当前位置出发，依次经过任务的装货(加挂/接人/提箱)地点、中途作业地点和目的地，交给百度导航
 */
public class Act_RoutePlan extends Act_Base implements View.OnClickListener {
	/** 路线计算策略：时间优先 */
	private static final int ROUTE_PLAN_POLICY = 1;
	/** 坐标类型：百度经纬度 */
	private static final int COORDINATE_PROVIDER = 0;

	private Job job;
	private Button naviBtn;
	private List<BNaviPoint> routePoints = new ArrayList<BNaviPoint>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_routeplan);
		// The Job is looked up with its simple class name as the key. If it is absent, job is null
		// and only the current position can be added.
		job = (Job) getIntent().getSerializableExtra(Job.class.getSimpleName());
		initView();
		locateAndPlan();
	}

	private void initView() {
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		findViewById(R.id.left_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv)).setText("路线规划");
		naviBtn = (Button) findViewById(R.id.naviBtn);
		naviBtn.setOnClickListener(this);
		// 定位完成、路线生成后才能导航
		naviBtn.setEnabled(false);
	}

	/**
	 * 先定位当前位置作为起点，定位失败时从任务的第一个地点出发
	 */
	private void locateAndPlan() {
		BLocationManager locationManager = BMapUtil.createBLocationManager(getApplicationContext());
		locationManager.requestLocation(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// The location can arrive after the page has closed, and then nothing is touched.
				if (isFinishing()) {
					return;
				}
				// Clearing first makes a repeated callback rebuild the list instead of appending
				// to it.
				routePoints.clear();
				// Only GPS and network fixes count as a position. Any other type, or null, makes
				// the first job place with coordinates the start.
				if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
						|| location.getLocType() == BDLocation.TypeNetWorkLocation)) {
					routePoints.add(new BNaviPoint(location.getLongitude(), location.getLatitude(), "我的位置"));
				} else {
					ToastUtil.showToast("无法获取当前位置", Toast.LENGTH_SHORT);
				}
				if (job != null) {
					addPlace(job.containerPlace, job.containerLatitude, job.containerLongitude);
					addPlace(job.deliveryPlace, job.deliveryLatitude, job.deliveryLongitude);
					addPlace(job.destinationPlace, job.destinationLatitude, job.destinationLongitude);
				}
				// For example, no fix and only a destination with coordinates give one point, so
				// navigation stays disabled.
				if (routePoints.size() < 2) {
					ToastUtil.showToast("任务地点没有坐标，无法规划路线", Toast.LENGTH_LONG);
				} else {
					naviBtn.setEnabled(true);
				}
			}
		});
	}

	/** 没有坐标(0,0)的地点不在路线上 */
	private void addPlace(String name, double latitude, double longitude) {
		// A place is skipped only when both values are exactly 0. A place with latitude 0 and a
		// nonzero longitude is kept.
		if (latitude != 0 || longitude != 0) {
			// BNaviPoint takes longitude before latitude, the reverse of this method's parameters.
			routePoints.add(new BNaviPoint(longitude, latitude, name));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.naviBtn:
			BMapUtil.getBNaviManager().routeplanToNavi(routePoints, ROUTE_PLAN_POLICY, true,
					COORDINATE_PROVIDER, this, BNavigatorActivity.class);
			break;
		}
	}
}
