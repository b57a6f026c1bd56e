/*
 * Runs request callbacks on the main thread. The handler is bound to the main Looper, so whichever
 * thread sends a message, receiverMessage is called on the UI thread.
 */
package com.garlerel.sortnetwork.android4task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程上的回调Handler：请求各阶段的消息都在主线程交给receiverMessage
 */
public abstract class UiHandler extends Handler {

    public UiHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        receiverMessage(msg);
    }

    public abstract void receiverMessage(Message msg);
}
