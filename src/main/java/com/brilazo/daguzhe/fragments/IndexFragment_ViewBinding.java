/*
 * Fills IndexFragment's four view fields from an inflated layout and clears them again. The
 * constructor looks up each id and casts it to the field's type, and each lookup requires that
 * view to be present. unbind nulls the fields and works only once.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.view.ErrorView;

public class IndexFragment_ViewBinding implements Unbinder {
  private IndexFragment target;

  public IndexFragment_ViewBinding(IndexFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mSearchLogo = Utils.findRequiredViewAsType(source, R.id.img_seach, "field 'mSearchLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    IndexFragment target = this.target;
    // A second unbind finds target already null and throws, so binding and unbinding must stay
    // paired.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mErrorView = null;
    target.mSearchLogo = null;
  }
}
