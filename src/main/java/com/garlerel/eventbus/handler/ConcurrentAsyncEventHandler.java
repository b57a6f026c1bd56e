/*
 * Runs each event delivery on a shared fixed thread pool by submitting a task that calls a
 * DefaultEventHandler. handleEvent therefore returns before the subscriber runs, and several
 * events can be delivered at once on different threads.
 */
package com.garlerel.eventbus.handler;

import com.garlerel.eventbus.Subscription;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 使用线程池实现的并发运行的异步事件处理器。<br/>
 * 给订阅者必须是线程安全的。
 */
public class ConcurrentAsyncEventHandler implements EventHandler {
    ExecutorService mExecutorService;
    EventHandler mHandler = new DefaultEventHandler();

    private ConcurrentAsyncEventHandler() {
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // The pool size is five threads per available processor, so 4 processors give 20 threads.
        // Further tasks wait in the pool's queue.
        mExecutorService = Executors.newFixedThreadPool(cpuNums * 5);
    }

    public static ConcurrentAsyncEventHandler getInstance() {
        return InstaceHolder.instance;
    }

    @Override
    public void handleEvent(final Subscription subscription, final Object event) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                mHandler.handleEvent(subscription, event);
            }
        });
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM makes that
     * one-time initialization thread-safe.
     */
    private static class InstaceHolder {
        private final static ConcurrentAsyncEventHandler instance = new ConcurrentAsyncEventHandler();
    }
}
