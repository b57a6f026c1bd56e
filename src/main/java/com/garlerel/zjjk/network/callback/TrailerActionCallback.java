package com.garlerel.zjjk.network.callback;

import com.garlerel.sortnetwork.android4task.UiHandler;

import org.json.JSONObject;

/**
 * 甩挂点：返回含"list"的数据，界面自己解析
 */
public class TrailerActionCallback extends BaseCallback {

    public TrailerActionCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        return json.getJSONObject("data");
    }
}
