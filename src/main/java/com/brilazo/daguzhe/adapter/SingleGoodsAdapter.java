/*
 * Shows merchandise in a one-item-per-row list with a load-more footer and no header. Each row is
 * a SingleGoodsViewHold bound from getItem, and its thumbnail load is cancelled when the row is
 * recycled. Unlike the grid adapters, it does not call configureSpanSize, so it does not require a
 * GridLayoutManager.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.view.viewhold.SingleGoodsViewHold;

public class SingleGoodsAdapter extends LoadMoreAdapter<Merchandise> {

	public SingleGoodsAdapter(Context context, RecyclerView recyclerView) {
		super(context, recyclerView);
		// The header flag keeps its false default, so positions are list indices and the footer is
		// the only extra row.
		setFooterEnabled(true);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.item_single_goods_layout, parent, false);
		return new SingleGoodsViewHold(view);
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof SingleGoodsViewHold) {
			SingleGoodsViewHold singleGoodsViewHold = (SingleGoodsViewHold) holder;
			singleGoodsViewHold.bind(getItem(position));
		}

	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder == null) {
			return;
		}
		if (holder instanceof SingleGoodsViewHold) {
			// Cancels the Glide request so a reused row does not show the previous item's image.
			Glide.with(context).clear(((SingleGoodsViewHold) holder).thumbView);
		}
	}
}
