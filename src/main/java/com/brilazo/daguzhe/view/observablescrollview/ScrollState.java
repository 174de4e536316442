package com.brilazo.daguzhe.view.observablescrollview;

/**
 * Scroll滚动状态,<p/>
 */
public enum ScrollState {
    /**
     * 未动
     */
    STOP,
    /**
     * 上划
     */
    UP,
    /**
     * 下划
     */
    DOWN
}
