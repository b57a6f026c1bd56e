package com.garlerel.zjjk.network.callback;

import com.alibaba.fastjson.JSON;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.TruckOrderTable;
import com.garlerel.zjjk.util.SPRequestUtil;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的任务：存入派车单表，记下本次请求的服务器时间
 */
public class GetMyJobCallback extends BaseCallback {

    public GetMyJobCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        ArrayList<TruckOrder> orders = new ArrayList<TruckOrder>(
                JSON.parseArray(json.getJSONArray("data").toString(), TruckOrder.class));
        TruckOrderTable.addOrUpdate(orders);
        SPRequestUtil.setMyJobLastQueryTime(json.getLong("serverTime"));
        return orders;
    }
}
