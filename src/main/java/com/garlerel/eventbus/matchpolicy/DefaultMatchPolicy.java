package com.garlerel.eventbus.matchpolicy;

import com.garlerel.eventbus.EventType;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认匹配策略：事件类型本身，以及同一tag下它的父类和接口
 */
public class DefaultMatchPolicy implements MatchPolicy {

    @Override
    public List<EventType> findMatchEventTypes(EventType eventType, Object params) {
        List<EventType> result = new ArrayList<EventType>();
        Class<?> clazz = eventType.paramClass;
        while (clazz != null) {
            addType(result, new EventType(clazz, eventType.tag));
            addInterfaces(result, clazz, eventType.tag);
            clazz = clazz.getSuperclass();
        }
        return result;
    }

    private void addInterfaces(List<EventType> result, Class<?> clazz, String tag) {
        for (Class<?> interfaceClass : clazz.getInterfaces()) {
            addType(result, new EventType(interfaceClass, tag));
            addInterfaces(result, interfaceClass, tag);
        }
    }

    private void addType(List<EventType> result, EventType type) {
        if (!result.contains(type)) {
            result.add(type);
        }
    }
}
