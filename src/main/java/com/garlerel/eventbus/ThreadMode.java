package com.garlerel.eventbus;

/**
 * 线程模型
 */
public enum ThreadMode {
    /**
     * MAIN is the mode used when Subscriber.mode() is not given.
     */
    MAIN,
    POST,
    ASYNC,
    CONCURRENT_ASYNC,
}
