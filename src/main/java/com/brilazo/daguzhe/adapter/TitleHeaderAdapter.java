/*
 * Supplies sticky section headers for a merchandise list through the StickyHeadersAdapter
 * interface. Rows whose startTime values are equal share one header id, and so one header whose
 * text is the row's extraInfo. The list is set separately from the adapter that draws the rows,
 * and positions index it directly, so it must hold the same items in the same order as those rows.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.model.Merchandise;
import com.eowise.recyclerview.stickyheaders.StickyHeadersAdapter;

import java.util.List;

public class TitleHeaderAdapter implements StickyHeadersAdapter {

	private List<Merchandise> items;
	private Context context;
	public TitleHeaderAdapter(Context context) {
		this.context = context;
	}

	private String getTitle(int postion) {
		// Out-of-range positions and a null list give an empty title instead of throwing.
		return items != null && items.size() > postion ? items.get(postion).extraInfo : "";
	}

	@Override
	public long getHeaderId(int postion) {
		// For example, two rows with the same startTime get one shared header; a row with a
		// different value starts a new section. Out-of-range positions and a null list give 0.
		return items != null && items.size() > postion ? items.get(postion).startTime : 0L;

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return createTitleViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast relies on every holder coming from onCreateViewHolder.
		bindTitle((TitleViewHolder) holder, position);
	}

	public void bindTitle(TitleViewHolder holder, int position) {
		holder.setTitle(getTitle(position));
	}

	public void setItems(List<Merchandise> items) {
		// Keeps the caller's list object and does not copy it, so later changes to that list show
		// up in the headers.
		this.items = items;
	}

	public TitleViewHolder createTitleViewHolder(ViewGroup parent) {
		View headView = LayoutInflater.from(context).inflate(R.layout.item_borwser_head_layout, parent, false);
		return new TitleViewHolder(headView);
	}

	public class TitleViewHolder extends RecyclerView.ViewHolder {
		TextView titleView;

		public TitleViewHolder(View itemView) {
			super(itemView);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
		}

		public void setTitle(String title) {
			this.titleView.setText(title);
		}
	}

}
