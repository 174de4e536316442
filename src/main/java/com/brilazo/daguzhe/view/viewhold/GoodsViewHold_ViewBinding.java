/*
 * Connects GoodsViewHold's view fields to the item layout. ButterKnife.bind finds this class by
 * the holder's class name and runs the constructor, which looks up each id in source and assigns
 * the matching field. unbind sets those fields back to null.
 */
package com.brilazo.daguzhe.view.viewhold;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class GoodsViewHold_ViewBinding implements Unbinder {
    private GoodsViewHold target;

    public GoodsViewHold_ViewBinding(GoodsViewHold target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is absent from source or the view has another
        // type, and the quoted field name is used in that error message.
        target.thumbView = Utils.findRequiredViewAsType(source, R.id.img_thumb, "field 'thumbView'", ImageView.class);
        target.newest = Utils.findRequiredViewAsType(source, R.id.img_new, "field 'newest'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
        target.finalPriceView = Utils.findRequiredViewAsType(source, R.id.tv_final_price, "field 'finalPriceView'", TextView.class);
        target.originPriceView = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'originPriceView'", TextView.class);
        target.platView = Utils.findRequiredViewAsType(source, R.id.img_plat, "field 'platView'", ImageView.class);
        target.afterCouponView = Utils.findRequiredViewAsType(source, R.id.tv_after_coupon_price, "field 'afterCouponView'", TextView.class);
        // The content view is only used for its click listener, so it is looked up as a plain View
        // with no type check.
        target.mContentView = Utils.findRequiredView(source, R.id.rl_item, "field 'mContentView'");
    }

    @Override
    public void unbind() {
        GoodsViewHold target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a second unbind throw instead of running twice.
        this.target = null;

        target.thumbView = null;
        target.newest = null;
        target.titleView = null;
        target.finalPriceView = null;
        target.originPriceView = null;
        target.platView = null;
        target.afterCouponView = null;
        target.mContentView = null;
    }

}
