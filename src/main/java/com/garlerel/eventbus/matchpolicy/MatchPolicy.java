package com.garlerel.eventbus.matchpolicy;

import com.garlerel.eventbus.EventType;

import java.util.List;

/**
 * 匹配策略
 */
public interface MatchPolicy {
    /**
     * 找到合适匹配的eventType对象
     *
     * @param eventType 当前事件类型
     * @param params    当前事件的参数
     * @return 返回合适的EventType列表
     */
    public List<EventType> findMatchEventTypes(EventType eventType, Object params);
}
