package com.talmeto.common;

/**
 * Visitor called once per item, e.g. per view by HostUtils.forEachChildView.
 */
@FunctionalInterface
public interface ResultCallback {
    void accept(Object o);
}
