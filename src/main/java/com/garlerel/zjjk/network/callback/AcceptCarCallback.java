package com.garlerel.zjjk.network.callback;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.util.SPTransitionUtil;

import org.json.JSONObject;

/**
 * 接车：保存新的交接id（同时开始上传位置）
 */
public class AcceptCarCallback extends BaseCallback {

    public AcceptCarCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        String transitionId = json.getJSONObject("data").getString("transitionId");
        SPTransitionUtil.setTransitionId(transitionId);
        return transitionId;
    }
}
