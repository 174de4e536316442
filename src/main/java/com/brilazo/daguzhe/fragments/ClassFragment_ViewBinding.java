/*
 * Connects ClassFragment's three view fields to the views with matching ids in the inflated
 * layout, and clears them again on unbind. Unbind holds the only reference to the fragment, so it
 * can run just once.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.view.ErrorView;

public class ClassFragment_ViewBinding implements Unbinder {
  private ClassFragment target;

  public ClassFragment_ViewBinding(ClassFragment target, View source) {
    this.target = target;

    // The findRequired lookups throw if a view with that id is missing or has the wrong type.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", ErrorView.class);
    target.mSearchView = Utils.findRequiredView(source, R.id.toolbar, "field 'mSearchView'");
  }

  @Override
  public void unbind() {
    ClassFragment target = this.target;
    // A second unbind fails here, because the reference was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mErrorView = null;
    target.mSearchView = null;
  }
}
