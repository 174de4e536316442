/*
 * Shows the user's browsing history as a paged list. onViewCreated builds the adapter and a
 * PagedListLoader, registers the fragment as the loader's listener and requests page 1. The loader
 * calls back into onResponse, which parses the JSON, records the page number and whether more
 * pages exist, and hands the rows to pageLoader.handleData. loadFirstPage and loadNextPage build
 * the page URL from that stored page number, and onDestroyView destroys the loader together with
 * the view.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.GoodsRecordAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged browse history, grouped under one date header per day. The loader adds the headers
 * because the adapter is a GoodsRecordAdapter: each row's startTime is its header id and its
 * extraInfo the header text.
 */
public class BrowseHisFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated, so these are null before the view exists.
     */
    RecyclerView mListView;
    ErrorView mErrorView;
    SwipeRefreshLayout mRefreshLayout;

    /**
     * Created in onViewCreated and destroyed in onDestroyView, so it lives only as long as the
     * view.
     */
    private PagedListLoader pageLoader;
    private GoodsRecordAdapter adapter;

    public static BrowseHisFragment newInstance() {
        return new BrowseHisFragment();
    }

    public boolean isListEmpty() {
        // Also true before the view, and so the adapter, has been created.
        return adapter == null || adapter.isEmpty();
    }

    /**
     * Empties the list after the whole history was deleted and shows the empty state.
     */
    public void clearList() {
        // Before the view exists there is no adapter, and nothing is done.
        if (adapter != null) {
            adapter.clear();
            mErrorView.setState(3);
        }
    }

    @Override
    public void onResponse(String response, boolean reLoad, Object tag) {
        try {
            JSONObject object = new JSONObject(response);
            boolean status = object.getBoolean("status");
            List<Merchandise> adapterData = new ArrayList<>();
            if (status) {
                JSONObject data = object.getJSONObject("data");
                int page = data.getInt("page");
                int tatolPage = data.getInt("page_total");
                // The stored page is the one loadNextPage adds 1 to.
                pageLoader.setPage(page);
                // Page 2 of 5 leaves more pages; page 5 of 5 does not.
                pageLoader.setHasMore(page < tatolPage);
                JSONArray jsonArray = data.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    Merchandise merchandise = Merchandise.fromJson(item);
                    // The day of the visit (its midnight) groups the rows; its date is the header.
                    merchandise.startTime = item.getLong("browse_day");
                    // Rows from the same day carry the same startTime, so they fall under one
                    // header.
                    merchandise.extraInfo = item.getString("browse_date");
                    adapterData.add(merchandise);
                }
            }
            // A false status hands over an empty list, while a parse failure below hands over
            // null.
            pageLoader.handleData(adapterData, reLoad, false);
        } catch (JSONException e) {
            e.printStackTrace();
            pageLoader.handleData(null, reLoad, false);
        }
    }

    @Override
    public void loadFirstPage() {
        // Pages are numbered from 1, and the URL's format placeholder takes the page number.
        String url = String.format(ApiService.explodeHistoryListUrl, 1);
        // true marks this request as the first page.
        pageLoader.requestPage(context, url, true, getRequestTag());
    }

    @Override
    public void loadNextPage() {
        // Asks for the page after the last one onResponse recorded.
        String url = String.format(ApiService.explodeHistoryListUrl, pageLoader.getPage() + 1);
        pageLoader.requestPage(context, url, false, getRequestTag());
    }

    @Override
    public void refreshOrLoad() {
        // An empty adapter means the first page never arrived, so it is asked for again.
        if (adapter.isEmpty()) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pageLoader.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (RecyclerView) view.findViewById(R.id.listview);
        mErrorView = (ErrorView) view.findViewById(R.id.error_view);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // Pull-to-refresh is off, so new requests come only from the loader and retry.
        mRefreshLayout.setEnabled(false);

        adapter = new GoodsRecordAdapter(context, mListView, mErrorView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
        pageLoader = new PagedListLoader<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        // The loader reports back through this fragment's LoadListener methods.
        pageLoader.setListener(this);
        // Runs every time the view is recreated, so the list starts again from page 1.
        loadFirstPage();
    }
}
