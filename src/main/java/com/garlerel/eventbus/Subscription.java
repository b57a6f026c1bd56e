package com.garlerel.eventbus;

import java.lang.reflect.Method;

/**
 * 订阅信息：订阅者、订阅方法、线程模型和事件类型
 */
public final class Subscription {
    public final Object subscriber;
    public final Method targetMethod;
    public final ThreadMode threadMode;
    public final EventType eventType;
    /** 注销后置为false，已排队未处理的事件不再送达 */
    private volatile boolean active = true;

    public Subscription(Object subscriber, Method targetMethod, ThreadMode threadMode, EventType eventType) {
        this.subscriber = subscriber;
        this.targetMethod = targetMethod;
        this.threadMode = threadMode;
        this.eventType = eventType;
    }

    public boolean isActive() {
        return active;
    }

    void deactivate() {
        active = false;
    }
}
