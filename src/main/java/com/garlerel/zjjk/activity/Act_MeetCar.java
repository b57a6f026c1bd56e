/*
 * Shows the cars a driver can take over, lets the driver pick one and passes it to a submit
 * screen. Cars are first read from the local CarTable, then RequestHttp.getCar is sent; on success
 * the list is read again from CarTable, so the reply reaches the screen only through that table.
 * carList is what the adapter shows and what selectedIndex points into, while allList keeps the
 * full set that the search box filters. Each time updateCarList finds a car running under the
 * current driver id, it stores that car's transition data and moves on to the main page.
 */
package com.garlerel.zjjk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.CarSelectLVAdapter;
import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.service.SendLocationServiceManager;
import com.garlerel.zjjk.util.Logger;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class Act_MeetCar extends Act_Base {
	private ListView carsLV;
	private CarSelectLVAdapter carsAdapter;
	private List<Car> carList;
	private List<Car> allList;
	/**
	 * Index into carList, not allList; -1 means no car is chosen. updateCarList resets it whenever
	 * the shown list changes, because an old index would point at a different car.
	 */
	public int selectedIndex = -1;
	private Button skipBtn, meetCarBtn;
	private BtnClickListener btnClickListener;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Only changed inside the posted runnables, so it can lag slightly behind the request;
	 * RefreshListener reads it so a pull does not start a second request while one is shown as
	 * running.
	 */
	private boolean isRefreshing = false;
	private EditText ed_search;
	private ImageView img_clear;// 右侧清除按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_meetcar);
		Logger.i("Act_MeetCar   onCreate");
		// When a transition id is already stored (a car is held), position reporting starts again
		// and the activity leaves at once: no views, listeners or lists are set up.
		if (isGetCar()) {
			SendLocationServiceManager.startService(getApplicationContext());
			intentToMain();
		} else {
			initHttpCallbackHandler();
			initView();
			initMonitor();
			initData();
		}

	}

	private boolean isGetCar() {
		return SPTransitionUtil.getTransitionId().length() > 0;
	}

	private void initView() {
		carsLV = (ListView) findViewById(R.id.meet_car_lv);
		skipBtn = (Button) findViewById(R.id.skip_btn);
		meetCarBtn = (Button) findViewById(R.id.meet_car_btn);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		ed_search = (EditText) findViewById(R.id.ed_search);
		img_clear = (ImageView) findViewById(R.id.img_clear);
		img_clear.setVisibility(View.GONE);

		// Here isGetCar is false when reached from onCreate, since initView only runs in its else
		// branch, so the search bar is shown.
		if(isGetCar()){
			findViewById(R.id.ll_search).setVisibility(View.GONE);
		}else{
			findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
		}

		ed_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matching is a case-insensitive substring test on the trimmed text; for example
				// "a12" matches plate "XA123". Cars with no plate never match.
				String key = s.toString().trim();
				if (TextUtils.isEmpty(key)) {
					img_clear.setVisibility(View.GONE);
					updateCarList(allList);
					stopRefresh();
				} else {
					img_clear.setVisibility(View.VISIBLE);
					List<Car> tempList = new ArrayList<Car>();
					if (allList != null && allList.size() > 0) {
						for (int i = 0; i < allList.size(); i++) {
							Car car = allList.get(i);
							if (car != null && !TextUtils.isEmpty(car.plateNum)
									&& car.plateNum.toLowerCase().contains(key.toLowerCase())) {
								tempList.add(car);
							}
						}
					}
					// Rebuilding carList also resets selectedIndex, and it may jump to the main
					// page if the driver's running car is among the matches.
					updateCarList(tempList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		img_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which hides this button and shows
				// allList again.
				ed_search.setText("");
			}
		});
	}

	private void initData() {
		carList = new ArrayList<Car>();
		allList = new ArrayList<Car>();

		carsAdapter = new CarSelectLVAdapter(this, carList, R.layout.adapter_select_car);
		carsLV.setAdapter(carsAdapter);

		// The cached cars are shown before the request, so the list is filled while the server
		// call runs.
		allList.addAll(CarTable.getCars());
		updateCarList(allList);

		getDataFromServer();
	}

	// 刷新数据
	private void getDataFromServer() {
		// Sends the last query time kept in preferences; onFinishedSucceed does not read the reply
		// object and reloads CarTable instead.
		RequestHttp.getCar(defaultCallbackHandler, SPRequestUtil.getCarLastQueryTime());
	}

	@Override
	public void onRequestStarted(int functionId) {
		startRefresh();
	}

	@Override
	public void showToastAndDismissLoadingDialog(String toastMsg) {
		requestEnded(toastMsg);
	}

	@Override
	public void onFinishedSucceed(int what, Object msgObj) {
		// The whole table is shown after each successful reply, even when the search box still
		// holds text.
		allList.clear();
		allList.addAll(CarTable.getCars());
		updateCarList(allList);
		stopRefresh();
	}

	private void requestEnded(String toastMsg) {
		if (!TextUtils.isEmpty(toastMsg)) {
			ToastUtil.showToast(toastMsg, Toast.LENGTH_SHORT);
		}
		stopRefresh();
	}

	private void startRefresh() {
		// Posting puts the change on the view's message queue, so it also takes effect when
		// initData calls this before the layout has been drawn.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(true);
				isRefreshing = true;
			}
		});
	}

	private void stopRefresh() {
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
				isRefreshing = false;
			}
		});
	}

	/**
	 * 用于刷新的监听事件
	 */
	private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		@Override
		public void onRefresh() {
			if (!isRefreshing) {
				getDataFromServer();
			}
		}
	}

	private void initMonitor() {
		swipeLayout.setOnRefreshListener(new RefreshListener());
		carsLV.setOnItemClickListener(new ItemClick());
		btnClickListener = new BtnClickListener();
		skipBtn.setOnClickListener(btnClickListener);
		meetCarBtn.setOnClickListener(btnClickListener);
	}

	private class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.skip_btn:
					intent2Page(Act_MeetCar.this, FragmentAct_Main.class);
					break;
				case R.id.meet_car_btn:
					intentToSubmitCar();
					break;
			}
		}
	}

	private void intentToSubmitCar() {
		// With no selection the button is disabled and no screen opens.
		if (selectedIndex < 0) {
			meetCarBtn.setEnabled(false);
		} else {
			Intent intent = new Intent(Act_MeetCar.this, Act_SubmitCar.class);
			Bundle bundle = new Bundle();
			// selectedIndex points into carList, the filtered list on screen, so the car sent is
			// the one highlighted.
			Car selectedCar = carList.get(selectedIndex);
			bundle.putString("truckId", selectedCar.truckId);
			bundle.putString("plateNum", selectedCar.plateNum);
			bundle.putDouble("meetMileage", selectedCar.meetMileage);
			intent.putExtras(bundle);
			// Request code 2 is the case handled in onActivityResult.
			startActivityForResult(intent, 2);
		}
	}

	private class ItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Car car = carList.get(position);
			// Only UNUSED cars can be chosen; tapping any other car leaves the selection and the
			// button as they were.
			if (car.status == Car.CarStatus.UNUSED) {
				if (meetCarBtn.isEnabled() == false) {
					meetCarBtn.setEnabled(true);
				}
				selectedIndex = position;
				carsAdapter.setPos(selectedIndex);
				carsAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					// An "update" extra of true reloads the list and stays here; any other OK
					// result goes to the main page. Results other than RESULT_OK are ignored.
					if (data != null && data.getBooleanExtra("update", false)) {
						getDataFromServer();// 刷新数据
					} else {
						intentToMain();
					}
				}
				break;
		}
	}

	private void updateCarList(List<Car> list) {
		carList.clear();
		carList.addAll(list);
		selectedIndex = -1;
		// The loop does not stop at the first match, so if several cars run under this driver, the
		// last one in the list is taken.
		for (int i = 0; i < carList.size(); i++) {
			Car item = carList.get(i);
			if (Car.CarStatus.RUNNING == item.status && SPUserUtil.getDriverId().equals(item.curDriverId)) {
				selectedIndex = i;
			}
		}

		carsAdapter.setPos(selectedIndex);
		carsAdapter.notifyDataSetChanged();

		if (selectedIndex >= 0) {
			Car curCar = carList.get(selectedIndex);
			String transitionId = curCar.transitionId;
			String plateNum = curCar.plateNum;
			String truckId = curCar.truckId;
			double meetMileage = curCar.meetMileage;
			// A running car without a transition id only shows a warning; the driver stays here
			// with that car highlighted.
			if (TextUtils.isEmpty(transitionId)) {
				ToastUtil.showToast("车辆[" + plateNum + "]数据有误，请联系相关人员", Toast.LENGTH_LONG);
			} else {
				SPTransitionUtil.setTransitionId(transitionId);
				SPTransitionUtil.setCurPlateNum(plateNum);
				SPTransitionUtil.setCurTruckId(truckId);
				// Mileage is stored as text, e.g. 1234.5 becomes "1234.5".
				SPTransitionUtil.setMeetMileage(meetMileage + "");
				ToastUtil.showToast("检测到您已接车，为您跳转到首页", Toast.LENGTH_SHORT);
				intentToMain();
			}
		} else {
			meetCarBtn.setEnabled(false);
		}
	}

	private void intentToMain() {
		intent2Page(Act_MeetCar.this, FragmentAct_Main.class);
	}

	@Override
	protected void onDestroy() {
		Logger.i("Act_MeetCar onDestroy");
		super.onDestroy();
	}

	private long mExitTime;

	@Override
	public void onBackPressed() {
		// 2秒之内按back键就退出
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ToastUtil.showToast("再按一次退出程序", Toast.LENGTH_SHORT);
			mExitTime = System.currentTimeMillis();
		} else {
			ToastUtil.cancelToast();
			finish();
			super.onBackPressed();
		}
	}
}
