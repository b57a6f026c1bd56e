package com.garlerel.zjjk.network.callback;

import com.alibaba.fastjson.JSON;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.bean.TruckOrder;
import com.garlerel.zjjk.db.DBHelper;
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
        // The batch's transaction runs under the helper's lock, as its single writes do: otherwise a
        // query on the main thread could hold the lock while this thread holds the connection.
        synchronized (DBHelper.getInstance()) {
            HistoryTruckOrderTable.addOrUpdate(orders);
        }
        return Integer.valueOf(orders.size());
    }
}
