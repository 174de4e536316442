/*
 * Fills SingleListFragment's error view and list from a root view by id and type, and fails if
 * either is absent; unbind nulls both fields. A second unbind throws IllegalStateException,
 * because the first call clears the target reference.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.view.ErrorView;

public class SingleListFragment_ViewBinding implements Unbinder {
    private SingleListFragment target;

    public SingleListFragment_ViewBinding(SingleListFragment target, View source) {
        this.target = target;

        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SingleListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mErrorView = null;
        target.mListView = null;
    }
}
