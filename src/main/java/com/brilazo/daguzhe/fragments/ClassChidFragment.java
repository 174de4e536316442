/*
 * Shows one category's children as a paged grid: onViewCreated wires the RecyclerView, adapter and
 * a PagedListLoader, registers the fragment as the loader's listener and asks for page 1. Each
 * reply reaches onResponse, which records the page number and whether more pages remain, then
 * passes the parsed items to the loader. Next-page requests build their URL from that recorded
 * page. The category is read from the arguments in onCreate and must be there before onViewCreated
 * runs. The loader is created with each view and destroyed with it.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.ClassChidAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged three-column grid of the sub-categories of one top-level category, under a "look all"
 * header.
 */
public class ClassChidFragment extends BaseFragment {

    RecyclerView mListView;
    ErrorView mErrorView;
    SwipeRefreshLayout mRefreshLayout;

    private PagedListLoader pageLoader;
    private ClassChidAdapter adapter;
    private Category category;

    /**
     * The "_category" key is the one onCreate reads back, so the two must stay in step.
     */
    public static ClassChidFragment newInstance(Category category) {
        ClassChidFragment fragment = new ClassChidFragment();
        Bundle data = new Bundle();
        data.putParcelable("_category", category);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onResponse(String response, boolean isRefresh, Object extra) {
        try {
            JSONObject obj = new JSONObject(response);
            // A false status skips parsing and hands an empty list on, leaving the recorded page
            // and hasMore as they were.
            boolean status = obj.getBoolean("status");
            List<Category> datas = new ArrayList<>();
            if (status) {
                JSONObject data = obj.getJSONObject("data");
                int page = data.getInt("page");
                int page_total = data.getInt("page_total");
                pageLoader.setPage(page);
                // E.g. page 2 of a page_total of 3 leaves more to load; page 3 of 3 does not.
                pageLoader.setHasMore(page < page_total);
                JSONArray array = data.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    datas.add(Category.fromJson(array.getJSONObject(i)));
                }
            }
            pageLoader.handleData(datas, isRefresh, false);
        } catch (JSONException e) {
            e.printStackTrace();
            // Malformed JSON, or a missing field even when status is true, reaches the loader as
            // null; any items parsed before the failure are dropped.
            pageLoader.handleData(null, isRefresh, false);
        }
    }

    @Override
    public void loadFirstPage() {
        // Page 1 goes out with isRefresh true; webPath fills the first placeholder of the URL
        // pattern and the page number the second.
        String url = String.format(ApiService.catalogByLv1Url, category.webPath, 1);
        pageLoader.requestPage(context, url, true, getRequestTag());
    }

    @Override
    public void loadNextPage() {
        // Relies on the setPage call made for the last reply: once page 2 has arrived, this asks
        // for page 3.
        String url = String.format(ApiService.catalogByLv1Url, category.webPath, pageLoader.getPage() + 1);
        pageLoader.requestPage(context, url, false, getRequestTag());
    }

    @Override
    public void refreshOrLoad() {
        // An empty adapter means the first page never arrived, so it is asked for again.
        if (adapter.isEmpty()) {
            loadFirstPage();
        } else {
            // Otherwise loading continues from the last page recorded.
            loadNextPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before the view exists, because onViewCreated and both URL builders use
        // category.webPath.
        category = getArguments().getParcelable("_category");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the loader tied to this view; if the view comes back, onViewCreated builds a
        // fresh one.
        pageLoader.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (RecyclerView) view.findViewById(R.id.listview);
        mErrorView = (ErrorView) view.findViewById(R.id.error_view);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh is switched off, so the layout only wraps the list.
        mRefreshLayout.setEnabled(false);

        // The adapter's "parent id" is what ClassDetailActivity shows as its title.
        adapter = new ClassChidAdapter(context, mListView, category.webPath, category.title);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // The layout manager must be set before the adapter, which reads it for the span sizes.
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
        pageLoader = new PagedListLoader<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        pageLoader.setListener(this);
        // Sent after setListener, so the reply reaches onResponse.
        loadFirstPage();
    }
}
