package com.garlerel.zjjk.network.callback;

import android.os.Message;

import com.garlerel.sortnetwork.android4task.NetTaskStateListenner;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.util.SPUserUtil;

import org.json.JSONObject;

/**
 * 服务器返回: {"result": 1 | -1 | -2 | -3 | -5, "msg": "...", "serverTime": 毫秒, "data": ...}<br/>
 * 1 成功(obj = 解析结果)；-1 失败(obj = 服务器的提示)；-2 会话失效；-3 数据过期；-5 服务器出错
 */
public class BaseCallback extends NetTaskStateListenner {

    public static final int RESULT_SESSION_INVALID = -2;

    public BaseCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected void parseResponse(String response, Message msg) throws Exception {
        JSONObject json = new JSONObject(response);
        int result = json.getInt("result");
        if (result == 1) {
            msg.obj = onSucceed(json);
        } else {
            if (result == RESULT_SESSION_INVALID) {
                // 清除会话，否则登录页会自动登录回去
                SPUserUtil.setSessionId("");
            }
            msg.obj = json.optString("msg");
        }
        msg.arg2 = result;
    }

    /**
     * 成功时解析并保存数据，返回交给界面的结果
     */
    protected Object onSucceed(JSONObject json) throws Exception {
        return json.isNull("data") ? json.optString("msg") : json.get("data");
    }
}
