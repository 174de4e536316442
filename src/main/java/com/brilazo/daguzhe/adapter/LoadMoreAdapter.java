/*
 * Base adapter for lists with an optional header at position 0 and an optional footer as the last
 * row that shows a load state. Subclasses supply the item holders and their binding, and may
 * override the header hooks. Item positions are shifted by one while the header is on. The load
 * state reaches the footer in two ways: when the footer is bound, and through updateFooter, which
 * refreshes a footer already on screen. getItemCount is 0 whenever the list is empty, so the
 * header and footer only show alongside data.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View types are chosen by position first, so a custom type returned by getCustomItemType that
	 * equals 1 or 3 would be created and bound as a header or footer.
	 */
	public final int TYPE_HEADER = 1;
	public final int TYPE_ITEM = 2;
	public final int TYPE_FOOTER = 3;
	public List<T> items;
	public Context context;
	private boolean headerEnabled;
	private boolean footerEnabled;
	// 5 = loading, 10 = hidden, 30 = no more data, anything else = load error
	private int loadState = 5;
	protected LayoutInflater inflater;
	public RecyclerView recyclerView;
	public int itemWidth = 0;
	protected boolean fullSpanHeader = false;
	private View.OnClickListener footerClickListener;
	private Fragment fragment;
	/**
	 * 1 while the footer row is counted in the item count, 0 otherwise. hideFooter uses it to
	 * decide whether to report a removal.
	 */
	private int footerState = 0;

	public LoadMoreAdapter(Context context, RecyclerView recyclerView) {
		this.context = context;
		this.recyclerView = recyclerView;
		inflater = LayoutInflater.from(context);
		// Half the screen width less a 2 dp gap; for example, 1080 px wide with the gap as 6 px
		// gives (1080 - 6) / 2 = 537.
		itemWidth = (context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 2.0F)) / 2;
	}

	public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

	public RecyclerView.ViewHolder createHeadViewHolder(ViewGroup parent) {return null;}

	public void setFooterClickListener(View.OnClickListener footerClickListener) {
		this.footerClickListener = footerClickListener;
	}

	public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

	public void setItems(List<T> items) {
		if (this.items != null && this.items != items) {
			// The old list is cleared in place, so a list the caller still holds empties as well;
			// passing the current list back in keeps it.
			this.items.clear();
		}
		this.items = items;
		// Rebinds every row, including the header and footer. A null list is allowed and shows
		// nothing.
		notifyDataSetChanged();
	}

	public void setHeaderEnabled(boolean headerEnabled) {
		this.headerEnabled = headerEnabled;
	}

	public void setLoadState(int state) {
		this.loadState = state;
		// 10 drops the footer slot; any other state only refreshes the footer that is already on
		// screen, and marks the slot only while the footer is enabled.
		if (state == 10) {
			hideFooter();
		} else {
			footerState = footerEnabled ? 1 : 0;
		}
		// Pushes the new state into a footer that is already visible. An off-screen footer picks
		// it up when it is next bound.
		updateFooter();
	}

	public void addItems(List<T> newItems) {
		if (items == null) {
			items = new ArrayList<T>();
		}
		int startIndex = items.size();
		// Appends to the same list object, so a list passed to setItems grows as well.
		items.addAll(newItems);
		// Shifted past the header so the range matches adapter positions, e.g. 20 items with a
		// header and 10 added gives positions 21 to 30. Into an empty list the header and footer
		// come in too, so every row is reported inserted.
		if (startIndex == 0) {
			notifyItemRangeInserted(0, getItemCount());
		} else {
			notifyItemRangeInserted(headerEnabled ? startIndex + 1 : startIndex, newItems.size());
		}
	}

	/**
	 * Does not notify. Changing it while rows are shown alters getItemCount without telling the
	 * RecyclerView, so set it before data arrives or follow it with a full refresh.
	 */
	public void setFooterEnabled(boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
		footerState = footerEnabled ? 1 : 0;
	}

	// Applies the current load state to the footer if it is currently on screen
	private void updateFooter() {
		if (footerEnabled) {
			// Only the last attached child is checked, which is the footer only while the list is
			// scrolled to its end.
			int childCount = recyclerView.getChildCount();
			View lastChild = recyclerView.getChildAt(childCount - 1);
			if (lastChild != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(lastChild);
				if (holder != null && holder instanceof FooterViewHolder) {
					((FooterViewHolder) holder).showLoadState(loadState, footerClickListener);
				}
			}
		}
	}

	public T getItem(int pos) {
		// Takes an adapter position: with the header on, position 1 reads items[0], and position 0
		// is not an item.
		return items.get(headerEnabled ? pos - 1 : pos);
	}

	public List<T> getItems() {
		return items;
	}

	public void setFullSpanHeader(boolean fullSpanHeader) {
		this.fullSpanHeader = fullSpanHeader;
	}

	public int getCustomItemType(int position) {
		return -1;
	}

	public boolean isHeaderEnabled() {
		return headerEnabled;
	}

	public boolean isFooterEnabled() {
		return footerEnabled;
	}

	protected boolean isHeaderPosition(int position) {
		return isHeaderEnabled() && position == 0;
	}

	public void clear() {
		// Empties the list object in place, which is also the caller's list if it came through
		// setItems.
		if (items != null) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	protected boolean isFooterPosition(int position) {
		return isFooterEnabled() && position == getItemCount() - 1;
	}

	public void hideFooter() {
		// The footer is the last row, and there is none while the list is empty.
		if (footerState > 0 && !isEmpty()) {
			// Runs before the footer flag is turned off, so the last index is still the footer.
			// For example, 10 items plus header and footer give 12 rows, position 11 is removed,
			// and the count then drops to 11.
			notifyItemRangeRemoved(getItemCount() - 1, 1);
		}
		setFooterEnabled(false);
		footerState = 0;
	}

	@Override
	public int getItemCount() {
		// Zero for a null or empty list, whatever the header and footer flags are.
		return items == null || items.isEmpty() ? 0 : items.size() + getExtraCount();
	}

	@Override
	public int getItemViewType(int position) {
		int itemType;
		// Header wins over footer at position 0. Every other row that is not the last one with the
		// footer on is an item unless getCustomItemType says otherwise.
		if (headerEnabled && position == 0) {
			itemType = TYPE_HEADER;
		} else if (footerEnabled && position == getItemCount() - 1) {
			itemType = TYPE_FOOTER;
		} else {
			itemType = getCustomItemType(position);
			if (itemType == -1) {
				itemType = TYPE_ITEM;
			}
		}
		return itemType;
	}

	public boolean isEmpty() {
		return items != null ? items.isEmpty() : true;
	}

	public int getExtraCount() {
		int count = 0;
		if (footerEnabled) {
			count++;
		}
		if (headerEnabled) {
			count++;
		}
		return count;
	}

	/**
	 * Lets the header and footer span the full width of a grid; the layout manager must be a GridLayoutManager.
	 */
	protected void configureSpanSize() {
		// Header and footer take the full span count; each other row takes one span.
		final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return isFooterPosition(position) || isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
			}
		});
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int itemType = getItemViewType(position);
		if (itemType == TYPE_HEADER) {
			if (holder instanceof HeadViewHolder) {
				bindHeader(holder, position);
			}
		} else if (itemType == TYPE_FOOTER) {
			if (holder instanceof FooterViewHolder) {
				((FooterViewHolder) holder).applyLoadState(loadState, footerClickListener);
			}
		} else {
			bindItemViewHolder(holder, position);
		}
	}

	public void bindHeader(RecyclerView.ViewHolder holder, int position) {

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_HEADER) {
			// The default createHeadViewHolder returns null, so a subclass that turns the header
			// on must override it.
			holder = createHeadViewHolder(parent);
		} else if (viewType == TYPE_FOOTER) {
			// Inflated with no parent, so the root's layout attributes from the XML are not
			// applied.
			View footerView = View.inflate(context, R.layout.item_foot_view_layout, null);
			holder = new FooterViewHolder(footerView);
		} else {
			holder = createItemViewHolder(parent, viewType);
		}
		return holder;
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		fragment = null;
	}

	public static class HeadViewHolder extends RecyclerView.ViewHolder {

		public HeadViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class FooterViewHolder extends RecyclerView.ViewHolder {
		View loadingView;
		View retryView;
		View contentView;

		TextView errorText;

		public FooterViewHolder(View itemView) {
			super(itemView);
			loadingView = itemView.findViewById(R.id.rl_loading);
			retryView = itemView.findViewById(R.id.rl_error_retry_view);
			contentView = itemView.findViewById(R.id.lin_content);
			errorText = (TextView) itemView.findViewById(R.id.tv_error_state);
		}

		/**
		 * Sets the retry listener for every state except loading, including hidden and no more
		 * data. On the updateFooter path, showLoadState sets it only for the error state.
		 */
		protected void applyLoadState(int loadState, View.OnClickListener footerClickListener) {
			if (loadState != 5 && footerClickListener != null) {
				retryView.setOnClickListener(footerClickListener);
			}
			showLoadState(loadState, footerClickListener);
		}

		/**
		 * 5 shows the spinner, 10 hides the whole footer, 30 shows a message with no click
		 * handling of its own, and any other value shows a retry message and sets the click
		 * listener.
		 */
		public void showLoadState(int loadState, final View.OnClickListener footerClickListener) {
			if (loadState == 5) {
				loadingView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				itemView.setVisibility(View.VISIBLE);
			} else if (loadState == 10) {
				contentView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				itemView.setVisibility(View.GONE);
				errorText.setText("\u9690\u85cf");
			} else if (loadState == 30) {
				itemView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);
				errorText.setText("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u5566!");

			} else {
				itemView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);
				retryView.setEnabled(true);
				errorText.setText("\u52a0\u8f7d\u5931\u8d25,\u70b9\u51fb\u91cd\u8bd5");
				if (footerClickListener != null) {
					retryView.setOnClickListener(footerClickListener);
				}
			}
		}
	}
}
