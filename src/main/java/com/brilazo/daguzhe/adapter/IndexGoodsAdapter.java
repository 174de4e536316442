/*
 * Builds the home screen grid: one header row filled from HomeData, then square merchandise tiles,
 * then the load-more footer. The header listener is handed to the header holder when it is
 * created, and headData is applied when it binds. Like the other grids, the header and footer span
 * the full width, and thumbnail loads are cancelled on recycle.
 */
package com.brilazo.daguzhe.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.listener.IndexHeadListener;
import com.brilazo.daguzhe.model.HomeData;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.view.viewhold.GoodsViewHold;
import com.brilazo.daguzhe.view.viewhold.IndexHeadViewHold;

public class IndexGoodsAdapter extends LoadMoreAdapter<Merchandise> {
	/**
	 * Read only in createHeadViewHolder, so it has to be set before the header is first created.
	 * Later changes do not reach a header holder that already exists.
	 */
	private IndexHeadListener headListener;
	private HomeData headData;
	private Activity activity;

	public IndexGoodsAdapter(Activity activity, RecyclerView recyclerView) {
		super(activity, recyclerView);
		// With the header on, position 0 is the header and getItem(position) reads items[position
		// - 1]. Because getItemCount is 0 for an empty list, the header only appears once there
		// are items.
		setHeaderEnabled(true);
		setFooterEnabled(true);
		this.activity = activity;
	}

	@Override
	public RecyclerView.ViewHolder createHeadViewHolder(ViewGroup parent) {
		View headView = inflater.inflate(R.layout.head_index_layout, parent, false);
		return new IndexHeadViewHold(headView, headListener);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.item_goods_layout, parent, false);
		return new GoodsViewHold(v, itemWidth, itemWidth);
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof GoodsViewHold) {
			GoodsViewHold goodsViewHold = (GoodsViewHold) holder;
			goodsViewHold.bind(getItem(position));
		}
	}

	/**
	 * Only stores the data; the header shows it the next time position 0 is bound, so callers must
	 * notify that row.
	 */
	public void setHeadData(HomeData headData) {
		this.headData = headData;
	}

	public void setHeadListener(IndexHeadListener headListener) {
		this.headListener = headListener;
	}

	@Override
	public void bindHeader(RecyclerView.ViewHolder holder, int position) {
		super.bindHeader(holder, position);
		if (holder instanceof IndexHeadViewHold && headData != null) {
			((IndexHeadViewHold) holder).bind(headData);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Needs a GridLayoutManager, as configureSpanSize casts to it.
		configureSpanSize();
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		// Drops the listener on detach, so a header created after re-attaching gets null unless it
		// is set again.
		setHeadListener(null);
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		super.onViewRecycled(holder);
		if (holder instanceof GoodsViewHold) {
			// Cancels the tile's thumbnail load; the header holder needs no cleanup here.
			Glide.with(context).clear(((GoodsViewHold) holder).thumbView);
		} else if (holder instanceof IndexHeadViewHold) {
		}
	}
}
