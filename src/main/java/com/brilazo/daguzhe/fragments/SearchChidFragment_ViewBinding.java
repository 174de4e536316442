/*
 * Connects SearchChidFragment's pager, tab strip and choice view fields to views in the inflated
 * layout by id, and nulls them on unbind. findRequiredViewAsType fails when an id is missing from
 * the layout. ButterKnife.bind in SearchChidFragment creates this binding.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.view.MyChoiceView;

public class SearchChidFragment_ViewBinding implements Unbinder {
  private SearchChidFragment target;

  public SearchChidFragment_ViewBinding(SearchChidFragment target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'mViewPager'", ViewPager.class);
    target.mTabStrip = Utils.findRequiredViewAsType(source, R.id.tabstrip, "field 'mTabStrip'", PagerSlidingTabStrip.class);
    target.mChoiceView = Utils.findRequiredViewAsType(source, R.id.mychoice_view, "field 'mChoiceView'", MyChoiceView.class);
  }

  @Override
  public void unbind() {
    SearchChidFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabStrip = null;
    target.mChoiceView = null;
  }
}
