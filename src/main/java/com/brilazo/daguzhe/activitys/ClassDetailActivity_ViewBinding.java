/*
 * Binds ClassDetailActivity's error view and RecyclerView from a view tree and nulls both on
 * unbind. Only the first unbind call succeeds; any later call throws IllegalStateException.
 */
package com.brilazo.daguzhe.activitys;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.view.ErrorView;

public class ClassDetailActivity_ViewBinding implements Unbinder {
  private ClassDetailActivity target;

  public ClassDetailActivity_ViewBinding(ClassDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type, so a layout lacking
    // either view fails at bind time.
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ClassDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorView = null;
    target.mListView = null;
  }
}
