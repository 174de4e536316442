/*
 * Shows a vertical list of catalog categories and, for the selected one, a ClassChidFragment in
 * the frame_content container. Pages of categories come from ApiService.catalogListUrl through a
 * PagedListLoader, which calls back into onResponse. A refresh opens the first category's detail,
 * and tapping another row moves the highlight and swaps the detail fragment. The selection lives
 * in the adapter's selectedPosition and is mirrored on each row's title view, so deselecting must
 * reach both on-screen rows and rows held in the RecyclerView's cache. onViewCreated builds the
 * loader and adapter that every other method relies on, so no load can start before it.
 */
package com.brilazo.daguzhe.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.SearchActivity;
import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.view.ErrorView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassFragment extends BaseFragment {

    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.toolbar)
    View mSearchView;
    private PagedListLoader listHelper;
    private TitleAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean loading = false;

    /**
     * Clears the highlight of the row at position. A row that is off screen goes through the cache
     * path instead. For a visible row, the child index is its offset from the first visible row:
     * with rows 3 to 8 visible, position 5 maps to child 2.
     */
    private void deselectItem(int position) {
        int firstVisiblePostion = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePostion = layoutManager.findLastVisibleItemPosition();
        if ((position < firstVisiblePostion) || (position > lastVisiblePostion)) {
            deselectCachedItem(position);
            return;
        }
        for (int i = firstVisiblePostion; i <= lastVisiblePostion; i++) {
            if (i == position) {
                View child = mListView.getChildAt(i - firstVisiblePostion);
                if (child != null) {
                    child.setSelected(false);
                }
            }
        }
    }

    // Clears the selection on views held in the RecyclerView's internal view cache
    private void deselectCachedItem(int position) {
        // Reaches RecyclerView's private mRecycler and its mCachedViews list by reflection. It
        // clears the selected state of every cached title row it finds, whatever its position. Any
        // failure, such as a missing field, is printed and swallowed, so the caller never sees an
        // exception.
        try {
            Field field = mListView.getClass().getDeclaredField("mRecycler");
            field.setAccessible(true);
            Object mRecycler = field.get(mListView);
            Field cachedViewsField = mRecycler.getClass().getDeclaredField("mCachedViews");
            cachedViewsField.setAccessible(true);
            ArrayList<RecyclerView.ViewHolder> views = (ArrayList<RecyclerView.ViewHolder>) cachedViewsField.get(mRecycler);
            if (!views.isEmpty()) {
                for (RecyclerView.ViewHolder vh : views) {
                    if ((vh != null) && (vh instanceof TitleAdapter.TitleViewHolder)) {
                        TitleAdapter.TitleViewHolder titleViewHolder = (TitleAdapter.TitleViewHolder) vh;
                        if (titleViewHolder.titleView != null) {
                            titleViewHolder.titleView.setSelected(false);
                        }
                    }
                }
            }
            // Turns accessibility back off on both fields once the cached rows have been handled.
            cachedViewsField.setAccessible(false);
            field.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Fragment newInstance() {
        return new ClassFragment();
    }

    @Override
    public void onResponse(String response, boolean isRefresh, Object extra) {
        try {
            JSONObject obj = new JSONObject(response);
            boolean status = obj.getBoolean("status");
            List<Category> datas = new ArrayList<>();
            if (status) {
                JSONObject data = obj.getJSONObject("data");
                int page = data.getInt("page");
                int page_total = data.getInt("page_total");
                listHelper.setPage(page);
                listHelper.setHasMore(page < page_total);
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    datas.add(Category.fromJson(array.getJSONObject(i)));
                }
            }
            // On a refresh the first category's detail is opened, which matches selectedPosition
            // starting at 0.
            if (isRefresh && !datas.isEmpty()) {
                adapter.openDetail(datas.get(0));
            }
            listHelper.handleData(datas, isRefresh, false);
        } catch (JSONException e) {
            e.printStackTrace();
            listHelper.handleData(null, isRefresh, false);
        }
    }

    @Override
    public void loadFirstPage() {
        // Always requests page 1 and records the time of this refresh in lastRefreshTime.
        String url = String.format(ApiService.catalogListUrl, 1);
        listHelper.requestPage(context, url, true, extra());
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void loadNextPage() {
        // Asks for the page after the one last stored by onResponse through setPage.
        String url = String.format(ApiService.catalogListUrl, listHelper.getPage() + 1);
        listHelper.requestPage(context, url, false, extra());
    }

    @Override
    public void refresh() {
        // An empty adapter restarts from page 1, while a filled one appends the next page instead
        // of reloading.
        if (adapter.isEmpty()) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy, openDetail sees isDestroyed and stops a late response from committing a
        // fragment transaction.
        listHelper.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(ClassFragment.this, view);
        layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        adapter = new TitleAdapter(context, mListView);
        mListView.setAdapter(adapter);
        // With no view cache, rows that scroll away are rebound on return, and bind reapplies the
        // highlight from selectedPosition.
        mListView.setItemViewCacheSize(0);
        listHelper = new PagedListLoader(getActivity(), mListView, layoutManager, adapter, mErrorView);
        listHelper.setListener(this);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(context);
            }
        });
        // Called last, because the request needs listHelper and the listener set just above.
        loadFirstPage();
    }

    private class TitleAdapter extends LoadMoreAdapter<Category> {
        /**
         * Index of the highlighted row; 0 means the first row starts highlighted.
         */
        private int selectedPosition = 0;

        public TitleAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
            setFooterEnabled(false);
            setHeaderEnabled(false);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_class_layout, parent, false);
            return new TitleViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bind(getItem(position), position);
            }
        }

        /**
         * Does nothing for a null item, or once the fragment is detached or the loader is
         * destroyed. commitAllowingStateLoss lets the swap go through even when a response arrives
         * after state has been saved.
         */
        public void openDetail(Category item) {
            if (item != null) {
                if (!isDetached() && !listHelper.isDestroyed()) {
                    Fragment fragment = ClassChidFragment.newInstance(item);
                    getChildFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).commitAllowingStateLoss();
                }
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.tv_title);
            }

            public void bind(final Category item, final int position) {
                titleView.setText(item.title);
                // Sets the highlight on every bind, so a recycled view never keeps another row's
                // state.
                titleView.setSelected(position == selectedPosition);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already selected does nothing. Otherwise the old
                        // row is cleared first, and then selectedPosition moves to the position
                        // captured when this row was bound.
                        if (selectedPosition != position) {
                            deselectItem(selectedPosition);
                            selectedPosition = position;
                            openDetail(item);
                            titleView.setSelected(true);
                        }
                    }
                });
            }
        }
    }
}
