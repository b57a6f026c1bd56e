package com.garlerel.eventbus.handler;

import com.garlerel.eventbus.Subscription;

import java.lang.reflect.InvocationTargetException;

/**
 * 在当前线程直接调用订阅方法的事件处理器
 */
public class DefaultEventHandler implements EventHandler {

    @Override
    public void handleEvent(Subscription subscription, Object event) {
        // 已注销的订阅者不再接收排队中的事件
        if (subscription == null || !subscription.isActive()) {
            return;
        }
        try {
            subscription.targetMethod.invoke(subscription.subscriber, event);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
