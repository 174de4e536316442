/*
 * Adds pull-to-refresh to the paged loader: a SwipeRefreshLayout gesture calls the LoadListener's
 * onRefresh, and the base Handler's finish and error hooks stop the spinner.
 */
package com.brilazo.daguzhe.storage.paging;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.view.ErrorView;

/**
 * 分页加载
 */

public class SwipePagedListLoader<T> extends PagedListLoader<T> {
    private SwipeRefreshLayout swipeRefresh;

    public SwipePagedListLoader(Activity activity, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, LoadMoreAdapter adapter,
                                ErrorView errorView) {
        super(activity, recyclerView, layoutManager, adapter, errorView);
    }

    @Override
    protected void onLoadError() {
        // Stops the spinner after MSG_LOAD_ERROR but leaves the layout's enabled state unchanged.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefresh) {
        // The layout must be non-null, and a listener must be set before the first pull, because
        // onRefresh calls it without a check.
        this.swipeRefresh = swipeRefresh;
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    @Override
    protected void onLoadFinished() {
        if (swipeRefresh != null) {
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
            // Re-enables pulling each time a page is shown or an error-view failure arrives.
            swipeRefresh.setEnabled(true);
        }
    }

}
