/*
 * Lists the cars for handover and keeps the driver's stored transition in step with them. The cars
 * saved in CarTable are shown at once, and a server request for cars then runs; on success the
 * list is reloaded from CarTable and the current search is applied again. Each list update finds
 * the RUNNING car held by the current driver, stores its transition id, plate, truck id and
 * mileage through SPTransitionUtil and enables the button; otherwise the button stays off until
 * the driver taps an UNUSED car. The button opens Act_SubmitCar, and its result either triggers a
 * fresh request or closes this screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.adapter.CarSelectLVAdapter;
import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.util.SPRequestUtil;
import com.garlerel.zjjk.util.SPTransitionUtil;
import com.garlerel.zjjk.util.SPUserUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 交接车
 */
public class  Act_Transitions extends Act_Base {
    private Button leftBtn;
    private Button meetCarBtn;

    /**
     * -1 means no car is chosen; set by updateCarList and by item taps, and read by transitionCar.
     */
    private int selectedIndex = - 1;

    private ListView carsLV;
    private CarSelectLVAdapter carsAdapter;
    private List<Car> carList;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Changes only when the posted runnables run, and lets a pull during a running request be
     * ignored.
     */
    private boolean isRefreshing = false;

    /**
     * allList holds every known car, while carList is the adapter's list: either a copy of allList
     * or a filtered subset of it.
     */
    private List<Car> allList;
    private EditText ed_search;
    private ImageView img_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_transitions);

        initHttpCallbackHandler();
        initView();
        initMonitor();
        initData();
    }

    private void initView() {
        leftBtn = (Button) findViewById(R.id.left_btn);
        Button rightBtn = (Button) findViewById(R.id.right_btn);
        rightBtn.setVisibility(View.GONE);
        TextView titleTV = (TextView) findViewById(R.id.title_tv);

        ed_search = (EditText) findViewById(R.id.ed_search);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        img_clear.setVisibility(View.GONE);

        // Checked once at creation; the search bar stays hidden for a driver who already holds a
        // transition.
        if (isGetCar()) {
            findViewById(R.id.ll_search).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
        }

        ed_search.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 按车牌号筛选车辆
                String key = s.toString().trim();
                if (TextUtils.isEmpty(key)) {
                    img_clear.setVisibility(View.GONE);
                    // allList itself is passed, not a copy, because updateCarList checks by
                    // identity whether it got the full list.
                    updateCarList(allList);
                    stopRefresh();
                } else {
                    img_clear.setVisibility(View.VISIBLE);

                    List<Car> tempList = new ArrayList<>();
                    if (allList != null && allList.size() > 0) {
                        for (int i = 0; i < allList.size(); i++) {
                            Car car = allList.get(i);
                            if (car != null && !TextUtils.isEmpty(car.plateNum) && (car.plateNum.toLowerCase().contains(key.toLowerCase()))) {
                                tempList.add(car);
                            }
                        }
                    }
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
                ed_search.setText("");
            }
        });

        titleTV.setText("交接车");
        carsLV = (ListView) findViewById(R.id.trans_car_lv);
        meetCarBtn = (Button) findViewById(R.id.meet_car_btn);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    private void initData() {
        carList = new ArrayList<>();
        allList = new ArrayList<>();
        carsAdapter = new CarSelectLVAdapter(this, carList, R.layout.adapter_select_car);
        carsLV.setAdapter(carsAdapter);

        // Locally stored cars are shown before the server answers.
        allList.addAll(CarTable.getCars());
        updateCarList(allList);
        getDataFromServer();
    }

    private void getDataFromServer() {
        // The stored last-query time is sent along with the request.
        RequestHttp.getCar(defaultCallbackHandler, SPRequestUtil.getCarLastQueryTime());
    }

    @Override
    public void onRequestStarted(int functionId) {
        // The spinner starts when the request starts; both the failure path and the success path
        // stop it.
        startRefresh();
    }

    @Override
    public void showToastAndDismissLoadingDialog(String toastMsg) {
        requestEnded(toastMsg);
    }

    @Override
    public void onFinishedSucceed(int what, Object msgObj) {
        allList.clear();
        // The list is reloaded from CarTable rather than from msgObj. Setting the search text
        // again runs its watcher, which shows the full list or, while a plate is typed, the
        // cars that match it.
        allList.addAll(CarTable.getCars());
        ed_search.setText(ed_search.getText().toString());
        ed_search.setSelection(ed_search.length());
        stopRefresh();
    }

    private void requestEnded(String toastMsg) {
        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtil.showToast(toastMsg, Toast.LENGTH_SHORT);
        }
        stopRefresh(); //需要在接收完消息，更新完数据之后停止刷新
    }

    private void startRefresh() {
        // setRefreshing runs from the view's message queue, and isRefreshing changes only when
        // that runnable runs.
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

    private void initMonitor() {
        BtnClickListener btnClickListener = new BtnClickListener();
        meetCarBtn.setOnClickListener(btnClickListener);
        leftBtn.setOnClickListener(btnClickListener);

        swipeLayout.setOnRefreshListener(new RefreshListener());
        carsLV.setOnItemClickListener(new CarItemClick());
    }

    private void updateCarList(List<Car> list) {
        // list is never carList: clearing carList first would empty it before the copy.
        carList.clear();
        carList.addAll(list);

        selectedIndex = -1;
        for (int i = 0; i < carList.size(); i++) {
            Car item = carList.get(i);
            // If several cars match, the last index wins; the driver id is compared as a string
            // against each car's current driver.
            if (item.status == Car.CarStatus.RUNNING && SPUserUtil.getDriverId().equals(item.curDriverId)) {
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
            // An empty transition id only warns; the stored transition and the button stay as they
            // were.
            if (TextUtils.isEmpty(transitionId)) {
                ToastUtil.showToast("车辆[" + plateNum + "]数据有误，请联系相关人员", Toast.LENGTH_LONG);
            } else {
                // With a stored transition the toast shows only when the truck differs; with none,
                // the held car from the list is adopted and the toast always shows.
                if(isGetCar()){
                    if (!truckId.equals(SPTransitionUtil.getCurTruckId())) {
                        ToastUtil.showToast("检测到您的交接车信息过期，已为您更新", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastUtil.showToast("检测到您的交接车信息过期，已为您更新", Toast.LENGTH_LONG);
                }

                SPTransitionUtil.setTransitionId(transitionId);
                SPTransitionUtil.setCurPlateNum(plateNum);
                SPTransitionUtil.setCurTruckId(truckId);
                // Mileage is stored as text, e.g. 1234.5 becomes "1234.5".
                SPTransitionUtil.setMeetMileage(meetMileage + "");

                meetCarBtn.setText("交  车");
                meetCarBtn.setEnabled(true);
            }
        } else {
            // The full list (not a search result, which may leave the held car out) shows no held
            // car, so a stale local transition is cleared and the plate shows as not taken.
            if (isGetCar() && list == allList) {
                ToastUtil.showToast("检测到您的交接车信息过期，已为您更新", Toast.LENGTH_LONG);

                SPTransitionUtil.setTransitionId("");
                SPTransitionUtil.setCurPlateNum("未接车");
                SPTransitionUtil.setCurTruckId("");
            }
            meetCarBtn.setText("接  车");
            // The button stays off until CarItemClick picks an UNUSED car.
            meetCarBtn.setEnabled(false);
        }
    }

    private boolean isGetCar() {
        // A non-empty stored transition id counts as holding a car.
        return SPTransitionUtil.getTransitionId().length() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2 is handled: RESULT_OK with "update" true triggers a new request,
        // RESULT_OK without it closes this screen, and any other result is ignored.
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getBooleanExtra("update", false)) {
                        getDataFromServer();
                    } else {
                        finish();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * 交接车
     */
    private void transitionCar() {
        Intent intent = new Intent(this, Act_SubmitCar.class);
        Bundle bundle = new Bundle();

        // The button is enabled only while selectedIndex points at a car, so this index is valid
        // when clicked.
        Car selectedCar = carList.get(selectedIndex);
        bundle.putString("truckId", selectedCar.truckId);
        bundle.putString("plateNum", selectedCar.plateNum);
        bundle.putDouble("meetMileage", selectedCar.meetMileage);

        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }


    private class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.meet_car_btn:
                    transitionCar();
                    break;
                // 返回按钮
                case R.id.left_btn:
                    Act_Transitions.this.finish();
                    break;

                default:
                    break;
            }
        }
    }

    private class CarItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A car can be picked only while no transition is stored, and only UNUSED cars can be
            // picked; other taps do nothing.
            if (SPTransitionUtil.getTransitionId().length() == 0) {
                if (carList.get(position).status == Car.CarStatus.UNUSED) {
                    if (!meetCarBtn.isEnabled()) {
                        meetCarBtn.setEnabled(true);
                    }
                    selectedIndex = position;
                    carsAdapter.setPos(position);
                    carsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Pulls made during a running request start no second request.
            if (!isRefreshing)
                getDataFromServer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
