/*
 * Receives scroll offset with first-scroll and dragging flags, touch-down events, and
 * ScrollState-keyed registration.
 */
package com.brilazo.daguzhe.view.observablescrollview;

public interface ScrollCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
    void onDownMotionEvent();
    void addCallbacks(ScrollState initialScrollState);
    void removeCallbacks(ScrollState scrollState);
}
