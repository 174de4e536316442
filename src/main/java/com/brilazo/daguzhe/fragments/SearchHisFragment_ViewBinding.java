/*
 * Connects SearchHisFragment's five view fields to views in the inflated layout by id, and nulls
 * them on unbind. The two tip views and the delete view are looked up as plain Views. The two word
 * lists are fetched as HotWordView through findRequiredViewAsType. A missing id makes the lookup
 * fail.
 */
package com.brilazo.daguzhe.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.view.HotWordView;

public class SearchHisFragment_ViewBinding implements Unbinder {
  private SearchHisFragment target;

  public SearchHisFragment_ViewBinding(SearchHisFragment target, View source) {
    this.target = target;

    target.mHisTipView = Utils.findRequiredView(source, R.id.tv_his_tip, "field 'mHisTipView'");
    target.mHotTipView = Utils.findRequiredView(source, R.id.tv_hot_tip, "field 'mHotTipView'");
    target.mSearchHisView = Utils.findRequiredViewAsType(source, R.id.search_his, "field 'mSearchHisView'", HotWordView.class);
    target.mSearchHotView = Utils.findRequiredViewAsType(source, R.id.search_hot, "field 'mSearchHotView'", HotWordView.class);
    target.mDelHisView = Utils.findRequiredView(source, R.id.lin_del_his, "field 'mDelHisView'");
  }

  @Override
  public void unbind() {
    SearchHisFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHisTipView = null;
    target.mHotTipView = null;
    target.mSearchHisView = null;
    target.mSearchHotView = null;
    target.mDelHisView = null;
  }
}
