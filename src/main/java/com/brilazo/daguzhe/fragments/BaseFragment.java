/*
 * Provides the base class for page fragments: it stores the Context, names each page's tag after
 * its class, and gives no-op hooks for loading, showing and hiding. It implements LoadListener by
 * forwarding each loader callback to one of those hooks, so a subclass overrides only the hooks it
 * needs. Default hooks do nothing, so a callback that reaches an un-overridden end of its chain
 * has no effect.
 */
package com.brilazo.daguzhe.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.brilazo.daguzhe.storage.paging.LoadListener;

/**
 * Base of the tab and list fragments. The sort constants are the server's "o_id" values. Subclasses
 * answer the loader under different names, so each call below forwards along a chain until it
 * reaches the one a subclass overrides:
 * onRequest → onResponse → onDataLoaded; onRetry → refresh → reload → refreshOrLoad →
 * loadFirstPage; onTabReselected → refreshContent → scrollToTop.
 */
public class BaseFragment extends Fragment implements LoadListener {

    // 排序方式
    public static final int SORT_RECOMMEND = 0;
    /**
     * Recommended order is the default sort.
     */
    public static final int SORT_DEFAULT = SORT_RECOMMEND;
    public static final int SORT_VOLUME = 1;
    public static final int SORT_PRICE = 2;
    public static final int SORT_NEWEST = 3;
    public static final int SORT_COUPON = 4;
    public static final int SORT_PRICE_REVERSE = 5;

    /**
     * Set in onAttach, so it is already there when a subclass's onCreate runs.
     */
    protected Context context;

    protected long lastRefreshTime;
    protected long lastLoadTime;
    protected long lastLeaveTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept until the fragment is garbage collected; onDetach does not clear it.
        this.context = context;
    }

    /**
     * Log tag and request tag of this page.
     */
    public String getRequestTag() {
        // The simple class name, so two instances of the same class share one tag.
        return getClass().getSimpleName();
    }

    public Object extra() {
        // Defaults to the request tag.
        return getRequestTag();
    }

    public void loadFirstPage() {
    }

    public void loadNextPage() {
    }

    public void onResponse(String json, boolean firstPage, Object tag) {
        // Arguments pass through unchanged.
        onDataLoaded(json, firstPage, tag);
    }

    public void onDataLoaded(String json, boolean firstPage, Object tag) {
    }

    public void refresh() {
        reload();
    }

    public void reload() {
        refreshOrLoad();
    }

    public void refreshOrLoad() {
        loadFirstPage();
    }

    public void scrollToTop() {
    }

    public void refreshContent() {
        scrollToTop();
    }

    /**
     * The tab was shown again after another tab.
     */
    public void onTabShown() {
        onShow();
    }

    /**
     * The tab was tapped while already selected.
     */
    public void onTabReselected() {
        refreshContent();
    }

    public void onLoad() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onLeave() {
    }

    public void onUpdate(String categoryTag, boolean homeOrSub, Object obj) {
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes straight to loadFirstPage, so overriding refresh, reload or
        // refreshOrLoad does not change it.
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        // Reaching the end of the list asks for the next page.
        loadNextPage();
    }

    @Override
    public void onRetry() {
        // Retry enters the chain at refresh, so a subclass overriding any link of that chain
        // changes what retry does.
        refresh();
    }

    @Override
    @Deprecated
    public void onEmpty() {
    }

    @Override
    public void onRequest(String json, boolean isShowError, Object callback) {
        // Arguments are passed by position: isShowError arrives as firstPage and callback as tag.
        onResponse(json, isShowError, callback);
    }
}
