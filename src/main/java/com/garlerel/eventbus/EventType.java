package com.garlerel.eventbus;

/**
 * 事件类型：事件参数的类型与tag共同确定一类事件
 */
public final class EventType {
    public static final String DEFAULT_TAG = "default_tag";

    /** 参数类型(基本类型已装箱) */
    public final Class<?> paramClass;
    public final String tag;

    public EventType(Class<?> paramClass, String tag) {
        this.paramClass = paramClass;
        this.tag = tag == null ? DEFAULT_TAG : tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EventType)) {
            return false;
        }
        EventType other = (EventType) o;
        return paramClass == other.paramClass && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return 31 * paramClass.hashCode() + tag.hashCode();
    }

    @Override
    public String toString() {
        return "EventType [paramClass=" + paramClass.getName() + ", tag=" + tag + "]";
    }
}
