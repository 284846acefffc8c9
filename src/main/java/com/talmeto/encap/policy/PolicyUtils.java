/*
 * Static helpers with no state. The five lookups ignore their controller argument and return fixed
 * defaults, which PolicyControllerImpl passes on for status, mode, app list, locked and hidden.
 */
package com.talmeto.encap.policy;

import java.util.List;

/**
 * PolicyUtils - 策略工具类
 * 提供添加监听器（防止重复注册）和通知监听器等工具方法。
 */
public final class PolicyUtils {

    /**
     * 默认实现：返回 null
     */
    public static List getAppList(PolicyController controller) {
        // Callers get null rather than an empty list, so they need a null check before iterating.
        return null;
    }

    /**
     * 默认实现：返回 -1
     */
    public static int getStatus(PolicyController controller) {
        return -1;
    }

    /**
     * 默认实现：返回 -1
     */
    public static int getMode(PolicyController controller) {
        return -1;
    }

    /**
     * 默认实现：返回 false
     */
    public static boolean isLocked(PolicyController controller) {
        return false;
    }

    /**
     * 默认实现：返回 false
     */
    public static boolean isHidden(PolicyController controller) {
        return false;
    }

    /**
     * 安全地将监听器添加到列表中（防止重复）
     *
     * @param list     目标列表
     * @param listener 要添加的监听器
     */
    public static void addIfAbsent(List list, Object listener) {
        // contains compares with equals, so a listener equal to one already present is skipped.
        // The check and the add are separate steps with no locking between them.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * 通知所有监听器状态变更
     *
     * @param value    状态值
     * @param listeners 监听器列表
     */
    public static void notifyListeners(Object value, List listeners) {
        // Otherwise each element is cast to ChangeListener. An element of any other type throws
        // ClassCastException when it is reached, after the earlier listeners have already been
        // called.
        if (listeners.isEmpty()) {
            return;
        }
        for (Object listener : listeners) {
            ChangeListener changeListener = (ChangeListener) listener;
            changeListener.onChanged(value);
        }
    }
}
