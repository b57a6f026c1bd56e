package com.garlerel.zjjk.network.callback;

import com.alibaba.fastjson.JSON;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.bean.Car;
import com.garlerel.zjjk.db.CarTable;
import com.garlerel.zjjk.util.SPRequestUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 可接的车：存入车辆表，记下本次请求的服务器时间
 */
public class GetCarCallback extends BaseCallback {

    public GetCarCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        ArrayList<Car> cars = new ArrayList<Car>(JSON.parseArray(json.getJSONArray("data").toString(), Car.class));
        CarTable.addOrUpdateCars(cars);
        SPRequestUtil.setCarLastQueryTime(json.getLong("serverTime"));
        return cars;
    }
}
