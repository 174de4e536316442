/*
 * Connects SingleGoodsViewHold's view fields to the row layout. ButterKnife.bind locates this
 * class by the holder's class name, the constructor fills each field from source by id, and unbind
 * sets them back to null.
 */
package com.brilazo.daguzhe.view.viewhold;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.daguzhe.R;

public class SingleGoodsViewHold_ViewBinding implements Unbinder {
    private SingleGoodsViewHold target;

    public SingleGoodsViewHold_ViewBinding(SingleGoodsViewHold target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or the view has a different type,
        // and names the field in the error.
        target.thumbView = Utils.findRequiredViewAsType(source, R.id.img_thumb, "field 'thumbView'", ImageView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleView'", TextView.class);
        target.originPriceView = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'originPriceView'", TextView.class);
        target.finalPriceView = Utils.findRequiredViewAsType(source, R.id.tv_final_price, "field 'finalPriceView'", TextView.class);
        target.platView = Utils.findRequiredViewAsType(source, R.id.img_plat, "field 'platView'", ImageView.class);
        target.sellCoutView = Utils.findRequiredViewAsType(source, R.id.tv_sell_cout, "field 'sellCoutView'", TextView.class);
        // tv_after_coupon_price must exist in the row layout even though bind may hide it.
        target.afterCouponPrice = Utils.findRequiredViewAsType(source, R.id.tv_after_coupon_price, "field 'afterCouponPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        SingleGoodsViewHold target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields makes a repeated unbind throw IllegalStateException.
        this.target = null;

        target.thumbView = null;
        target.titleView = null;
        target.originPriceView = null;
        target.finalPriceView = null;
        target.platView = null;
        target.sellCoutView = null;
        target.afterCouponPrice = null;
    }

}
