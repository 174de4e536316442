/*
 * Connects IndexHeadViewHold's view fields to the header layout. ButterKnife.bind locates this
 * class by the holder's class name, the constructor fills each field from source by id, and unbind
 * sets them all back to null.
 */
package com.brilazo.daguzhe.view.viewhold;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.view.autoscrool.IndicatorLinearLayout;

public class IndexHeadViewHold_ViewBinding implements Unbinder {
    private IndexHeadViewHold target;

    public IndexHeadViewHold_ViewBinding(IndexHeadViewHold target, View source) {
        this.target = target;

        // Typed lookups throw if the id is missing or the view is not of the given class, for
        // example if the indicator is not an IndicatorLinearLayout. The quoted name appears in
        // that error.
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpage, "field 'mViewPager'", ViewPager.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridView'", GridView.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", IndicatorLinearLayout.class);
        // The tabs and the banner parent are used only as plain Views, so these lookups check that
        // the view is present but not its type.
        target.mRecommandView = Utils.findRequiredView(source, R.id.tv_recommand, "field 'mRecommandView'");
        target.mVolumeView = Utils.findRequiredView(source, R.id.tv_volume, "field 'mVolumeView'");
        target.mPriceView = Utils.findRequiredView(source, R.id.lin_price, "field 'mPriceView'");
        target.mNewsView = Utils.findRequiredView(source, R.id.tv_new, "field 'mNewsView'");
        target.mCoupon = Utils.findRequiredView(source, R.id.tv_coupon, "field 'mCoupon'");
        target.mSortTypeView = Utils.findRequiredViewAsType(source, R.id.img_sort_type, "field 'mSortTypeView'", ImageView.class);
        target.mBannerParentView = Utils.findRequiredView(source, R.id.rl_banner, "field 'mBannerParentView'");
    }

    @Override
    public void unbind() {
        IndexHeadViewHold target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a second unbind fails with IllegalStateException rather than
        // repeating.
        this.target = null;

        target.mViewPager = null;
        target.gridView = null;
        target.mIndicator = null;
        target.mRecommandView = null;
        target.mVolumeView = null;
        target.mPriceView = null;
        target.mNewsView = null;
        target.mCoupon = null;
        target.mSortTypeView = null;
        target.mBannerParentView = null;
    }
}
