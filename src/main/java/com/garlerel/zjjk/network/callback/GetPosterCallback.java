package com.garlerel.zjjk.network.callback;

import com.alibaba.fastjson.JSON;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.bean.PosterInfo;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 首页海报：返回List&lt;PosterInfo&gt;
 */
public class GetPosterCallback extends BaseCallback {

    public GetPosterCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        return new ArrayList<PosterInfo>(JSON.parseArray(json.getJSONArray("data").toString(), PosterInfo.class));
    }
}
