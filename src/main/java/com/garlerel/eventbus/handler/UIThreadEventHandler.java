/*
 * Delivers each event on the Android main thread by posting a task to a Handler bound to the main
 * Looper, and that task then calls a DefaultEventHandler. handleEvent returns before delivery
 * happens.
 */
package com.garlerel.eventbus.handler;

import android.os.Handler;
import android.os.Looper;

import com.garlerel.eventbus.Subscription;

/**
 * 主线程事件处理者。保证事件在主线程处理完成。
 */
public class UIThreadEventHandler implements EventHandler {
    /**
     * The Handler is bound to the main looper whatever thread constructs this object.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    DefaultEventHandler mEventHandler = new DefaultEventHandler();

    @Override
    public void handleEvent(final Subscription subscription, final Object event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventHandler.handleEvent(subscription, event);
            }
        });
    }
}
