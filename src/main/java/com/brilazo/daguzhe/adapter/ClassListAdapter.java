/*
 * Shows a list of categories, keeps one row marked as selected, and swaps the fragment in
 * frame_content for the chosen category. The selected index is shared by binding, the row click
 * listener and selectByKey. Before the index moves, the old row is deselected: directly if it is
 * on screen, otherwise through the RecyclerView's view cache. Header and footer are turned off, so
 * adapter positions are plain list indices.
 */
package com.brilazo.daguzhe.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.fragments.ClassChidFragment;
import com.brilazo.daguzhe.fragments.CommonFragment;
import com.brilazo.daguzhe.model.Category;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ClassListAdapter extends LoadMoreAdapter<Category> {
	/**
	 * Adapter position of the selected row. It starts at 0, so the first row shows as selected
	 * until something else is chosen.
	 */
	private int selectedIndex = 0;
	/**
	 * Picks both the row layout and the kind of fragment that showClass builds.
	 */
	private boolean childMode = false;
	/**
	 * Only read when childMode is false, to choose between the two CommonFragment factories.
	 */
	private boolean topLevel = false;
	/**
	 * Read only when showClass builds a CommonFragment through newInstance, so it must be set
	 * before the category is shown.
	 */
	private String currentKey = "";
	private FragmentManager fragmentManager;

	private Fragment currentFragment;

	public ClassListAdapter(Context context, RecyclerView recyclerView, FragmentManager fragmentManager, boolean childMode, boolean topLevel) {
		super(context, recyclerView);
		this.fragmentManager = fragmentManager;
		// With the footer and header both off, getItem(position) reads items[position] and
		// selectedIndex doubles as the list index.
		setFooterEnabled(false);
		setHeaderEnabled(false);
		this.childMode = childMode;
		this.topLevel = topLevel;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(childMode ? R.layout.item_class_layout : R.layout.item_class_detail_layout, parent, false);
		return new ClassViewHolder(view);
	}

	/**
	 * Only stores the index; nothing is redrawn and no fragment is shown until a rebind or a
	 * showClass call.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof ClassViewHolder) {
			ClassViewHolder classViewHolder = (ClassViewHolder) holder;
			classViewHolder.bind(getItem(position), position);
		}

	}

	public int getSelectedCategoryId() {
		// Gives -1 both for an empty list and for a null item at the selected index.
		if (!isEmpty()) {
			Category category = getItem(selectedIndex);
			return category != null ? (int) category.id : -1;
		} else {
			return -1;
		}

	}

	public class ClassViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;

		public ClassViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(R.id.tv_title);
		}

		public void bind(final Category category, final int position) {
			nameView.setText(category.title);
			// Each rebind derives the highlight from selectedIndex again, so recycled rows pick up
			// the current selection.
			nameView.setSelected(position == selectedIndex);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row that is already selected does nothing, so its fragment is
					// not rebuilt. The old row is cleared while selectedIndex still holds its
					// position, and only then is the index moved.
					if (selectedIndex != position) {
						clearSelection(selectedIndex);
						selectedIndex = position;
						showClass(category);
						nameView.setSelected(true);
					}
				}
			});
		}
	}

	public void showClass(Category category) {
		if (category != null) {
			// childMode gives a ClassChidFragment; otherwise topLevel chooses
			// newConpunInstance(true, webPath) over newInstance(webPath, currentKey). A null
			// category leaves currentFragment as it was.
			currentFragment = childMode ? ClassChidFragment.newInstance(category) : topLevel ? CommonFragment.newConpunInstance(true, category.webPath) : CommonFragment.newInstance(category.webPath, currentKey);
			// commitAllowingStateLoss lets the replace go through even after the activity state
			// has been saved. The transaction is not added to the back stack.
			fragmentManager.beginTransaction().replace(R.id.frame_content, currentFragment).commitAllowingStateLoss();
		}
	}

	public void setCurrentKey(String currentKey) {
		this.currentKey = currentKey;
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}


	private void clearSelection(int index) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstPosition = layoutManager.findFirstVisibleItemPosition();
		int lastPosition = layoutManager.findLastVisibleItemPosition();
		// Child views are indexed from the first visible row, so with rows 3 to 8 on screen,
		// position 5 is child 2. Rows off screen go to the cache path, which deselects every
		// cached ClassViewHolder, not only the one at index.
		if (index >= firstPosition && index <= lastPosition) {
			for (int i = firstPosition; i <= lastPosition; i++) {
				if (i == index) {
					View rowView = recyclerView.getChildAt(i - firstPosition);
					if (rowView != null) {
						rowView.setSelected(false);
						break;
					}
				}
			}
		} else {
			clearCachedSelection(index);
		}
	}

	/**
	 * Does nothing when the row is not on screen; binding then applies the highlight from
	 * selectedIndex.
	 */
	private void highlightPosition(int index) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int firstPosition = layoutManager.findFirstVisibleItemPosition();
		int lastPosition = layoutManager.findLastVisibleItemPosition();
		for (int i = firstPosition; i <= lastPosition; i++) {
			if (i == index) {
				View rowView = recyclerView.getChildAt(i - firstPosition);
				if (rowView != null) {
					rowView.setSelected(true);
					break;
				}
			}
		}
	}

	// Clears the selection of view holders kept in the RecyclerView's internal view cache
	private void clearCachedSelection(int index) {
		try {
			// The private fields "mRecycler" and "mCachedViews" are looked up by name on the
			// runtime class. Any exception is caught and printed, and the cached rows are left as
			// they were.
			Field mRecyclerField = recyclerView.getClass().getDeclaredField("mRecycler");
			mRecyclerField.setAccessible(true);
			Object mRecyclerObject = mRecyclerField.get(recyclerView);
			Field mCachedViewsField = mRecyclerObject.getClass().getDeclaredField("mCachedViews");
			mCachedViewsField.setAccessible(true);
			ArrayList<RecyclerView.ViewHolder> mCachedViewsArrayList = (ArrayList<RecyclerView.ViewHolder>) mCachedViewsField.get(mRecyclerObject);
			if (!mCachedViewsArrayList.isEmpty()) {
				for (RecyclerView.ViewHolder mViewHolder : mCachedViewsArrayList) {
					if (mViewHolder != null && mViewHolder instanceof ClassViewHolder) {
						ClassViewHolder classViewHolder = (ClassViewHolder) mViewHolder;
						if (classViewHolder.nameView != null) {
							classViewHolder.nameView.setSelected(false);
						}
					}
				}
			}
			// Access flags are reset only when the whole walk succeeds.
			mCachedViewsField.setAccessible(false);
			mRecyclerField.setAccessible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches key to webPath ignoring case, and only the first match is used. If nothing matches,
	 * the selection and the fragment stay unchanged.
	 */
	public void selectByKey(String key) {
		if (!isEmpty()) {
			for (int i = 0; i < getItems().size(); i++) {
				final Category category = getItem(i);

				if (category.webPath.equalsIgnoreCase(key)) {
					clearSelection(selectedIndex);
					selectedIndex = i;
					showClass(category);
					// The row may not be laid out right after scrolling, so the highlight is
					// posted 10 ms later, when highlightPosition can find it among the visible
					// children.
					recyclerView.scrollToPosition(i);
					final int position = i;
					recyclerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							highlightPosition(position);
						}
					}, 10);
					break;
				}
			}
		}
	}

}
