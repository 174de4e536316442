/*
 * A RecyclerView adapter base that puts an optional header at position 0 and an optional footer at
 * the last position around a list of items. Subclasses supply item holders and binding, and may
 * return their own view types through getItemType. The footer shows a loading, hidden,
 * no-more-data or retry state taken from footerState, with retryListener wired to its retry view.
 * setData and the visibility setters change what getItemCount and getItemViewType report.
 */
package com.brilazo.common.http;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;

import java.util.List;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public Context context;
	public List<T> items;
	private boolean hasHeader;
	private boolean hasFooter;
	private int footerCount;
	private Fragment fragment;
	public final int TYPE_HEADER = 1;
	public final int TYPE_ITEM = 2;
	public final int TYPE_FOOTER = 3;
	private View.OnClickListener retryListener;
	// footer state: 5 loading, 10 hidden, 30 no more data, anything else load error
	private int footerState = 5;
	public int itemWidth = 0;// 宽
	protected boolean enabledFlag = false;

	public LoadMoreAdapter(Context context, RecyclerView recyclerView) {
		this.context = context;
		this.recyclerView = recyclerView;
		// This is the width of one of two columns: the screen width less AppUtils.dpToPx(context,
		// 24.0F), halved with integer division. A 1080-pixel screen and a 72-pixel result give
		// 504.
		itemWidth = (context.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPx(context, 24.0F)) / 2;
	}

	public void setData(List<T> items) {
		// The old list is emptied in place, so any other holder of that list sees it empty. The
		// same list passed again is kept as it is.
		if (this.items != null && this.items != items) {
			this.items.clear();
		}
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Neither visibility setter calls notifyDataSetChanged, so the change shows on the next
	 * refresh of the list.
	 */
	public void setHeaderVisible(boolean visble) {
		hasHeader = visble;
	}

	public void setFooterVisible(boolean visble) {
		hasFooter = visble;
		// footerCount feeds getExtraItemCount, so it must follow hasFooter.
		footerCount = hasFooter ? 1 : 0;
	}

	public RecyclerView recyclerView;

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		fragment = null;
	}

	public static class FooterHolder extends RecyclerView.ViewHolder {
		View loadingView;
		View retryView;
		View contentView;
		TextView errorText;

		public FooterHolder(View itemView) {
			super(itemView);
			loadingView = itemView.findViewById(R.id.rl_loading);
			retryView = itemView.findViewById(R.id.rl_error_retry_view);
			contentView = itemView.findViewById(R.id.lin_content);
			errorText = (TextView) itemView.findViewById(R.id.tv_error_state);
		}

		protected void bind(int state, View.OnClickListener listener) {
			// The loading state (5) leaves the retry view's click listener unchanged. Other states
			// attach the listener when one is given.
			if (state != 5 && listener != null) {
				retryView.setOnClickListener(listener);
			}
			setState(state, listener);
		}

		public void setState(int state, View.OnClickListener listener) {
			if (state == 5) {
				loadingView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				itemView.setVisibility(View.VISIBLE);
			} else if (state == 10) {
				contentView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				itemView.setVisibility(View.GONE);
				errorText.setText("隐藏");
			} else if (state == 30) {
				itemView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);
				errorText.setText("没有更多数据啦!");
			} else {
				itemView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				retryView.setVisibility(View.VISIBLE);
				retryView.setEnabled(true);
				errorText.setText("加载失败,点击重试");
				if (listener != null) {
					retryView.setOnClickListener(listener);
				}
			}
		}
	}

	public T getItem(int position) {
		// With a header, adapter position 1 maps to items index 0.
		return items.get(hasHeader ? position - 1 : position);
	}

	@Override
	public int getItemCount() {
		// Null or empty data reports no rows at all, so the header and footer disappear too. Ten
		// items with a header and a footer give 12.
		return items != null && !items.isEmpty() ? items.size() + getExtraItemCount() : 0;
	}

	public int getExtraItemCount() {
		int headerCount = hasHeader ? 1 : 0;
		return headerCount + footerCount;
	}

	@Override
	public int getItemViewType(int position) {
		if (hasHeader && position == 0) {
			return TYPE_HEADER;
		}
		// The footer check uses the full count, so with 10 items, a header and a footer it matches
		// position 11.
		if (hasFooter && position == getItemCount() - 1) {
			return TYPE_FOOTER;
		}
		int type = getItemType(position);
		// Subclass types must differ from TYPE_HEADER (1) and TYPE_FOOTER (3), since
		// onCreateViewHolder sends those values to the header and footer branches.
		return type == -1 ? TYPE_ITEM : type;
	}

	public int getItemType(int position) {
		return -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int type = getItemViewType(position);
		if (type == TYPE_HEADER) {
			// Holders of any other class are skipped, so a header is bound only if
			// createHeaderHolder returns a HeaderHolder.
			if (holder instanceof HeaderHolder) {
				bindHeaderHolder(holder, position);
			}
		} else if (type == TYPE_FOOTER) {
			if (holder instanceof FooterHolder) {
				((FooterHolder) holder).bind(footerState, retryListener);
			}
		} else {
			bindItemHolder(holder, position);
		}
	}

	public abstract RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int type);

	public abstract void bindItemHolder(RecyclerView.ViewHolder holder, int position);

	/**
	 * The default returns null, so a subclass that turns the header on must override this.
	 */
	public RecyclerView.ViewHolder createHeaderHolder() {
		return null;
	}

	public void bindHeaderHolder(RecyclerView.ViewHolder holder, int position) {

	}

	public static class HeaderHolder extends RecyclerView.ViewHolder {
		public HeaderHolder(View view) {
			super(view);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		if (type == TYPE_HEADER) {
			return createHeaderHolder();
		}
		if (type == TYPE_FOOTER) {
			// The view is inflated without a parent, so the root's layout attributes are not
			// applied against the RecyclerView.
			View view = View.inflate(context, R.layout.item_foot_view_layout, null);
			return new FooterHolder(view);
		}
		return createItemHolder(parent, type);
	}
}
