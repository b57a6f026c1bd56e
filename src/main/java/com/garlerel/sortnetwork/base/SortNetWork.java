/*
 * Runs HttpTask objects on one shared pool of three threads. At most three requests run at once,
 * and the rest wait in the pool's queue.
 */
package com.garlerel.sortnetwork.base;

import com.garlerel.sortnetwork.android4task.HttpTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络任务队列：任务在后台线程池中执行
 */
public class SortNetWork {
    /**
     * Daemon threads do not keep the process alive. Every thread gets the same name, SortNetWork.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SortNetWork");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void addNetTask(HttpTask task) {
        EXECUTOR.execute(task);
    }
}
