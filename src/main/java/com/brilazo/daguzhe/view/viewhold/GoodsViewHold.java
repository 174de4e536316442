/*
 * Binds one product card in a RecyclerView grid: thumbnail, title, final price with a smaller
 * currency sign, either a coupon label or a struck-through original price, platform icon and new
 * badge. The width and height given at construction size the thumbnail. bind is called for each
 * product shown, and it replaces the click listener so a tap opens DetailActivity for the latest
 * product.
 */
package com.brilazo.daguzhe.view.viewhold;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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

public class GoodsViewHold extends RecyclerView.ViewHolder {

    @BindView(R.id.img_thumb)
    public ImageView thumbView;
    @BindView(R.id.img_new)
    ImageView newest;
    @BindView(R.id.tv_title)
    TextView titleView;
    @BindView(R.id.tv_final_price)
    TextView finalPriceView;
    @BindView(R.id.tv_origin_price)
    TextView originPriceView;
    @BindView(R.id.img_plat)
    ImageView platView;
    @BindView(R.id.tv_after_coupon_price)
    TextView afterCouponView;
    @BindView(R.id.rl_item)
    View mContentView;
    Context context;
    private int width, height;

    public GoodsViewHold(View itemView, final int width, final int height) {
        super(itemView);
        this.height = height;
        this.width = width;
        context = itemView.getContext();
        ButterKnife.bind(this, itemView);
        // setFlags replaces all paint flags with strike-through alone, so anti-aliasing must be
        // turned back on after it.
        originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceView.getPaint().setAntiAlias(true);
    }

    private void openDetail(Merchandise item) {
        if (item != null) {
            DetailActivity.start(context, item);
        }
    }

    public void bind(final Merchandise merchandise) {
        // Glide decodes at width by height and center-crops, so every card's image fills the same
        // box whatever the source ratio.
        Glide.with(itemView.getContext()).load(merchandise.pictUrl).apply(RequestOptions.overrideOf(width, height)).apply(RequestOptions.centerCropTransform()).into(thumbView);
        thumbView.getLayoutParams().height = height;
        titleView.setText(merchandise.title);
        SpannableString finalPrice = new SpannableString("￥" + AppUtils.formatNumber(merchandise.zkFinalPrice));
        // The span covers index 0 to 1, which is only the currency sign, and draws it at 12sp
        // converted to pixels.
        finalPrice.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(context, 12)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        finalPriceView.setText(finalPrice);
        // A recycled holder may have shown the other case, so each branch sets the visibility of
        // both price views.
        if (merchandise.couponValid) {
            afterCouponView.setVisibility(View.VISIBLE);
            originPriceView.setVisibility(View.GONE);
        } else {
            afterCouponView.setVisibility(View.GONE);
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            originPriceView.getPaint().setAntiAlias(true);
            originPriceView.setSelected(false);
            originPriceView.setText("￥" + AppUtils.formatOneDecimal(merchandise.reservePrice));
        }
        // Only userType 0 shows ic_taobao; any other value shows ic_tmall.
        platView.setImageResource(merchandise.userType == 0 ? R.mipmap.ic_taobao : R.mipmap.ic_tmall);
        newest.setVisibility(merchandise.isNew ? View.VISIBLE : View.GONE);
        // A view keeps a single click listener, so this replaces the one set for the previous
        // product.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(merchandise);
            }
        });
    }
}
