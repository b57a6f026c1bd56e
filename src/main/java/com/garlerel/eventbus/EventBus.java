package com.garlerel.eventbus;

import com.garlerel.eventbus.handler.AsyncEventHandler;
import com.garlerel.eventbus.handler.ConcurrentAsyncEventHandler;
import com.garlerel.eventbus.handler.DefaultEventHandler;
import com.garlerel.eventbus.handler.EventHandler;
import com.garlerel.eventbus.handler.UIThreadEventHandler;
import com.garlerel.eventbus.matchpolicy.DefaultMatchPolicy;
import com.garlerel.eventbus.matchpolicy.MatchPolicy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基于tag的事件总线。订阅方法用{@link Subscriber}注解，可以是私有方法，也可以在父类中，只有一个参数。
 */
public final class EventBus {

    private static final Map<Class<?>, Class<?>> PRIMITIVES = new HashMap<Class<?>, Class<?>>();

    static {
        PRIMITIVES.put(boolean.class, Boolean.class);
        PRIMITIVES.put(int.class, Integer.class);
        PRIMITIVES.put(long.class, Long.class);
        PRIMITIVES.put(double.class, Double.class);
        PRIMITIVES.put(float.class, Float.class);
        PRIMITIVES.put(short.class, Short.class);
        PRIMITIVES.put(byte.class, Byte.class);
        PRIMITIVES.put(char.class, Character.class);
    }

    /** 事件类型 -> 订阅信息列表 */
    private final Map<EventType, CopyOnWriteArrayList<Subscription>> mSubcriberMap = new ConcurrentHashMap<EventType, CopyOnWriteArrayList<Subscription>>();

    private final MatchPolicy mMatchPolicy = new DefaultMatchPolicy();
    private final EventHandler mUIThreadEventHandler = new UIThreadEventHandler();
    private final EventHandler mPostThreadHandler = new DefaultEventHandler();
    private final EventHandler mAsyncEventHandler = new AsyncEventHandler();

    private EventBus() {
    }

    public static EventBus getDefault() {
        return InstanceHolder.instance;
    }

    /**
     * 注册订阅者：查找该对象及其父类中所有带@Subscriber注解的单参数方法。同一对象重复注册只记一次。
     */
    public synchronized void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        Class<?> clazz = subscriber.getClass();
        while (clazz != null && !isSystemClass(clazz.getName())) {
            for (Method method : clazz.getDeclaredMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                if (annotation == null || method.getParameterTypes().length != 1) {
                    continue;
                }
                Class<?> paramClass = method.getParameterTypes()[0];
                if (PRIMITIVES.containsKey(paramClass)) {
                    paramClass = PRIMITIVES.get(paramClass);
                }
                EventType eventType = new EventType(paramClass, annotation.tag());
                CopyOnWriteArrayList<Subscription> subscriptions = mSubcriberMap.get(eventType);
                if (subscriptions == null) {
                    subscriptions = new CopyOnWriteArrayList<Subscription>();
                    mSubcriberMap.put(eventType, subscriptions);
                }
                if (contains(subscriptions, subscriber, method)) {
                    continue;
                }
                method.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, method, annotation.mode(), eventType));
            }
            clazz = clazz.getSuperclass();
        }
    }

    /**
     * 注销订阅者。未注册或已注销的对象不做任何事。
     */
    public synchronized void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        for (CopyOnWriteArrayList<Subscription> subscriptions : mSubcriberMap.values()) {
            List<Subscription> removed = new ArrayList<Subscription>();
            for (Subscription subscription : subscriptions) {
                if (subscription.subscriber == subscriber) {
                    subscription.deactivate();
                    removed.add(subscription);
                }
            }
            subscriptions.removeAll(removed);
        }
    }

    /**
     * 发布事件。接收者在发布时确定，之后注册的对象收不到本次事件。
     */
    public void post(Object event, String tag) {
        if (event == null) {
            return;
        }
        List<Subscription> targets = new ArrayList<Subscription>();
        List<EventType> eventTypes = mMatchPolicy.findMatchEventTypes(new EventType(event.getClass(), tag), event);
        for (EventType eventType : eventTypes) {
            List<Subscription> subscriptions = mSubcriberMap.get(eventType);
            if (subscriptions != null) {
                targets.addAll(subscriptions);
            }
        }
        for (Subscription subscription : targets) {
            getEventHandler(subscription.threadMode).handleEvent(subscription, event);
        }
    }

    private EventHandler getEventHandler(ThreadMode mode) {
        switch (mode) {
            case POST:
                return mPostThreadHandler;
            case ASYNC:
                return mAsyncEventHandler;
            case CONCURRENT_ASYNC:
                return ConcurrentAsyncEventHandler.getInstance();
            case MAIN:
            default:
                return mUIThreadEventHandler;
        }
    }

    private static boolean contains(List<Subscription> subscriptions, Object subscriber, Method method) {
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            if (subscription.subscriber == subscriber && subscription.targetMethod.equals(method)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSystemClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static class InstanceHolder {
        private final static EventBus instance = new EventBus();
    }
}
