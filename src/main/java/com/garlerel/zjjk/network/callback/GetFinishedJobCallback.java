package com.garlerel.zjjk.network.callback;

import com.alibaba.fastjson.JSON;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.HistoryTruckOrderTable;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 已完成的派车单：存入历史表，返回本次得到的条数(Integer)
 */
public class GetFinishedJobCallback extends BaseCallback {

    public GetFinishedJobCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        ArrayList<TruckOrder> orders = new ArrayList<TruckOrder>(
                JSON.parseArray(json.getJSONArray("data").toString(), TruckOrder.class));
        HistoryTruckOrderTable.addOrUpdate(orders);
        return Integer.valueOf(orders.size());
    }
}
