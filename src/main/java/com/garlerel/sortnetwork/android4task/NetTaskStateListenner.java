/*
 * Turns the phases of one request into Messages for a UiHandler. onStarted, onTimeOut and onError
 * go through sendMessage with a fixed text. onFinished lets the subclass fill arg2 and obj through
 * parseResponse, and any exception there becomes RESULT_PARSE_ERROR. Every Message carries reqId
 * as what and the phase as arg1, so one handler can tell several requests apart. When handler is
 * null, every callback still runs but nothing is sent.
 */
package com.garlerel.sortnetwork.android4task;

import android.os.Message;

/**
 * 请求状态监听：把请求的各个阶段作为Message发给UiHandler。<br/>
 * what = 请求id；arg1 = 阶段(100 开始，500 完成，600 超时，700 出错)；
 * 500时arg2为结果(1, -1, -2, -3, -5, 解析失败 -100)，500和700时obj不为null。<br/>
 * 子类需要有public (int, UiHandler)构造方法，并在parseResponse中解析返回内容。
 */
public abstract class NetTaskStateListenner {
    public static final int STATE_STARTED = 100;
    public static final int STATE_FINISHED = 500;
    public static final int STATE_TIME_OUT = 600;
    public static final int STATE_ERROR = 700;

    public static final int RESULT_PARSE_ERROR = -100;

    protected final int reqId;
    protected final UiHandler handler;

    public NetTaskStateListenner(int reqId, UiHandler handler) {
        this.reqId = reqId;
        this.handler = handler;
    }

    /**
     * 解析返回内容：在msg上设置arg2(结果)和obj。抛出异常时结果为-100。
     */
    protected abstract void parseResponse(String response, Message msg) throws Exception;

    public void onStarted() {
        sendMessage(STATE_STARTED, 0, null);
    }

    public void onFinished(String response) {
        // Message.obtain takes a pooled Message. what and arg1 are set before parseResponse runs,
        // because the subclass writes arg2 and obj into this same object.
        Message msg = Message.obtain();
        msg.what = reqId;
        msg.arg1 = STATE_FINISHED;
        try {
            parseResponse(response, msg);
        } catch (Exception e) {
            e.printStackTrace();
            msg.arg2 = RESULT_PARSE_ERROR;
            msg.obj = "数据解析出错";
        }
        // Keeps obj non-null for FINISHED even when parseResponse set only arg2 and returned
        // normally.
        if (msg.obj == null) {
            msg.obj = "";
        }
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void onTimeOut() {
        sendMessage(STATE_TIME_OUT, 0, "请求超时");
    }

    public void onError(Exception e) {
        // String.valueOf turns a null exception into the text "null" instead of throwing.
        sendMessage(STATE_ERROR, 0, String.valueOf(e));
    }

    private void sendMessage(int state, int result, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = reqId;
        msg.arg1 = state;
        msg.arg2 = result;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
