package com.garlerel.eventbus.handler;

import com.garlerel.eventbus.Subscription;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步事件处理器：在一个后台线程中按发布顺序处理事件
 */
public class AsyncEventHandler implements EventHandler {
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final EventHandler mHandler = new DefaultEventHandler();

    @Override
    public void handleEvent(final Subscription subscription, final Object event) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                mHandler.handleEvent(subscription, event);
            }
        });
    }
}
