/*
 * Connects CommonFragment's pager and tab strip fields to the views in its layout, and sets them
 * to null on unbind.
 */
package com.brilazo.daguzhe.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.brilazo.daguzhe.R;

public class CommonFragment_ViewBinding implements Unbinder {
  private CommonFragment target;

  public CommonFragment_ViewBinding(CommonFragment target, View source) {
    this.target = target;

    // Throws if either view is missing or is not of the expected class.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'mViewPager'", ViewPager.class);
    target.mTabStrip = Utils.findRequiredViewAsType(source, R.id.tabstrip, "field 'mTabStrip'", PagerSlidingTabStrip.class);
  }

  @Override
  public void unbind() {
    CommonFragment target = this.target;
    // Only the first unbind succeeds, because it sets the stored target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mTabStrip = null;
  }
}
