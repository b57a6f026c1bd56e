package com.garlerel.zjjk.network.callback;

import com.garlerel.sortnetwork.android4task.UiHandler;

import org.json.JSONObject;

/**
 * 上传文件：返回文件id(String)
 */
public class UploadFileCallback extends BaseCallback {

    public UploadFileCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        return json.getJSONObject("data").getString("fileId");
    }
}
