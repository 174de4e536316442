/*
 * Connects CouponFragment's six view fields to views in its layout by id, and sets all six to null
 * on unbind. The toolbar view is taken as a TextView, because the fragment sets its click listener
 * on it as the title. The show-more container is a plain View, while the panel and the list are
 * their own classes.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.view.MyClassMoreView;
import com.brilazo.view.ErrorView;

public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  public CouponFragment_ViewBinding(CouponFragment target, View source) {
    this.target = target;

    // Each lookup throws if a view with that id is missing, or if it cannot be cast to the listed
    // class.
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mShowMore = Utils.findRequiredView(source, R.id.lin_show_more, "field 'mShowMore'");
    target.mDirectImageView = Utils.findRequiredViewAsType(source, R.id.img_dir, "field 'mDirectImageView'", ImageView.class);
    target.mClassMoreView = Utils.findRequiredViewAsType(source, R.id.lin_show_more_class, "field 'mClassMoreView'", MyClassMoreView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    CouponFragment target = this.target;
    // Throws when bindings were already cleared, so unbind runs once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field bound in the constructor, so the fragment stops referring to views of a
    // destroyed layout.
    target.mErrorView = null;
    target.mListView = null;
    target.mShowMore = null;
    target.mDirectImageView = null;
    target.mClassMoreView = null;
    target.titleView = null;
  }
}
