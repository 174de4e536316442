/*
 * Binds one product row in a RecyclerView list: a square 96dp thumbnail, title, final price, sales
 * count, platform icon and either a coupon label or a struck-through original price.
 * couponEnabled, set through setCouponEnabled, is read in bind, so it affects rows bound after the
 * call. A tap anywhere on the row opens DetailActivity for the product last bound.
 */
package com.brilazo.daguzhe.view.viewhold;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.DetailActivity;
import com.brilazo.daguzhe.model.Merchandise;

public class SingleGoodsViewHold extends RecyclerView.ViewHolder {
    @BindView(R.id.img_thumb)
    public ImageView thumbView;
    @BindView(R.id.tv_title)
    TextView titleView;
    @BindView(R.id.tv_origin_price)
    TextView originPriceView;
    @BindView(R.id.tv_final_price)
    TextView finalPriceView;
    @BindView(R.id.img_plat)
    ImageView platView;
    @BindView(R.id.tv_sell_cout)
    TextView sellCoutView;
    @BindView(R.id.tv_after_coupon_price)
    TextView afterCouponPrice;
    private Context context;
    private int imageSize;
    private boolean couponEnabled = true;

    public SingleGoodsViewHold(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // 96dp is converted to pixels once and used for both sides of the Glide override.
        imageSize = AppUtils.dpToPx(itemView.getContext(), 96);
        ButterKnife.bind(this, itemView);
    }

    public void bind(final Merchandise merchandise) {
        Glide.with(context).load(merchandise.pictUrl).apply(RequestOptions.overrideOf(imageSize, imageSize)).into(thumbView);
        titleView.setText(merchandise.title);
        finalPriceView.setText("￥" + AppUtils.formatNumber(merchandise.zkFinalPrice));
        // This is set on every bind. setFlags replaces all paint flags, so anti-aliasing is turned
        // back on right after.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceView.getPaint().setAntiAlias(true);
        sellCoutView.setText("已售  " + AppUtils.formatOneDecimal(merchandise.volume));
        platView.setImageResource(merchandise.userType == 0 ? R.mipmap.ic_taobao : R.mipmap.ic_tmall);
        // The coupon label needs both a valid coupon and couponEnabled. Otherwise the original
        // price is shown, and its text is set again because the row may be recycled.
        if (merchandise.couponValid && couponEnabled) {
            originPriceView.setVisibility(View.GONE);
            afterCouponPrice.setVisibility(View.VISIBLE);
        } else {
            afterCouponPrice.setVisibility(View.GONE);
            originPriceView.setText("￥" + AppUtils.formatOneDecimal(merchandise.reservePrice));
            originPriceView.setVisibility(View.VISIBLE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (merchandise != null) {
                    DetailActivity.start(context, merchandise);
                }
            }
        });
    }

    /**
     * Takes effect on the next bind; rows already shown keep their current layout.
     */
    public void setCouponEnabled(boolean isEnabled) {
        couponEnabled = isEnabled;
    }
}
