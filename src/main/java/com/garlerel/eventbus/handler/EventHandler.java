package com.garlerel.eventbus.handler;

import com.garlerel.eventbus.Subscription;

/**
 * 事件处理者。负责将指定事件发送给对应的订阅者中
 */
public interface EventHandler {
    /**
     * 处理单独的事件
     *
     * @param subscription 某个订阅者订阅信息
     * @param event        事件
     */
    public void handleEvent(Subscription subscription, Object event);
}
