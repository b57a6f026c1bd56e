package com.garlerel.zjjk.network.callback;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.util.SPUserUtil;

import org.json.JSONObject;

/**
 * 登录：保存会话、司机id和姓名
 */
public class LoginCallback extends BaseCallback {

    public LoginCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        JSONObject data = json.getJSONObject("data");
        SPUserUtil.setSessionId(data.getString("sessionId"));
        SPUserUtil.setDriverId(data.getString("driverId"));
        SPUserUtil.setPersonName(data.optString("personName"));
        if (data.has("userId")) {
            SPUserUtil.setUserId(data.getString("userId"));
        }
        return json.optString("msg");
    }
}
