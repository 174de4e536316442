/*
 * Shows merchandise as grid tiles with a load-more footer and no header. Each tile is a
 * GoodsViewHold bound from getItem, and its thumbnail load is cancelled when the tile is recycled.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.fragments.BaseFragment;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.view.viewhold.GoodsViewHold;

public class GoodsAdapter extends LoadMoreAdapter<Merchandise> {

	private int sortType;

	public GoodsAdapter(Context context, RecyclerView recyclerView) {
		super(context, recyclerView);
		// With no header, positions map straight onto the list, and the footer is the only extra
		// row.
		setHeaderEnabled(false);
		setFooterEnabled(true);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_goods_layout, parent, false);
		// itemWidth is passed as both width and height, so tiles are square and about half the
		// screen wide.
		return new GoodsViewHold(v, itemWidth, itemWidth);
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof GoodsViewHold) {
			GoodsViewHold goodsViewHold = (GoodsViewHold) holder;
			goodsViewHold.bind(getItem(position));
		}
	}

	/**
	 * True for either direction of price sorting.
	 */
	public boolean isPriceSort() {
		// sortType is only read here; it does not change what this adapter shows.
		return sortType == BaseFragment.SORT_PRICE || sortType == BaseFragment.SORT_PRICE_REVERSE;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Needs a GridLayoutManager on the RecyclerView before the adapter is attached, because
		// configureSpanSize casts to it. It makes the footer span the full width.
		configureSpanSize();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder == null)
			return;
		if (holder instanceof GoodsViewHold) {
			// Clearing the Glide request stops a reused tile from showing or finishing an image
			// meant for the earlier item.
			Glide.with(context).clear(((GoodsViewHold) holder).thumbView);
		}
	}
}
