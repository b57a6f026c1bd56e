package com.garlerel.zjjk.network.callback;

import com.garlerel.sortnetwork.android4task.UiHandler;

import org.json.JSONObject;

/**
 * 商务回单条码：返回回单号(String)
 */
public class ReceiptBarcodeCallback extends BaseCallback {

    public ReceiptBarcodeCallback(int reqId, UiHandler handler) {
        super(reqId, handler);
    }

    @Override
    protected Object onSucceed(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        return data == null ? "" : data.optString("receiptNumber");
    }
}
