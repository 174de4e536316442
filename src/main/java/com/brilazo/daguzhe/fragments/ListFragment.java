/*
 * Shows a two-column grid of merchandise for one category, channel or coupon section, loaded page
 * by page with a chosen sort. newInstance packs the settings into arguments, onCreate reads them
 * back into fields, and buildPageUrl picks the endpoint from those fields. onViewCreated sets up
 * the adapter and SwipePagedListLoader and requests page 1. The loader returns JSON to
 * onDataLoaded, which records the page counters and passes the items back. setSortType lets a host
 * change the sort, which restarts loading from page 1.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.GoodsAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.storage.paging.SwipePagedListLoader;
import com.brilazo.view.ErrorView;
import com.brilazo.view.decoration.ItemSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends BaseFragment {

    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mRefreshLayout;

    SwipePagedListLoader pageLoader;

    private String categoryId;
    private String parentId;
    private int sortType;
    private boolean isNineGrid = false;
    private boolean isCoupon = false;
    private boolean isSearchContent = false;
    private String searchContent = "";
    private GoodsAdapter adapter;

    /**
     * Each setting is stored under a key that onCreate reads back, so the fragment keeps them if
     * the system recreates it.
     */
    public static ListFragment newInstance(String categoryId, String parentId, int sortType, boolean isNineGrid, boolean isCoupon) {
        ListFragment fragment = new ListFragment();
        Bundle data = new Bundle();
        data.putString("_id", categoryId);
        data.putString("_parant_id", parentId);
        data.putInt("_sort", sortType);
        data.putBoolean("_is_nine", isNineGrid);
        data.putBoolean("_isCoupon", isCoupon);
        data.putBoolean("_isSearch", false);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * A refresh asks for page 1; otherwise it asks for the page after the last one the server
     * reported. isNineGrid takes priority over isCoupon. Only the plain category URL uses both
     * parentId and categoryId.
     */
    private String buildPageUrl(boolean refresh) {
        // A loader at page 4 gives pageNo 5 for a next-page request.
        int pageNo = refresh ? 1 : pageLoader.getPage() + 1;
        String url;
        if (isNineGrid) { //九块九页面
            // The channel URL takes only the page; categoryId and parentId are not sent.
            url = String.format(ApiService.merchandiseByChannelUrl, pageNo) + "&o_id=" + sortType;
        } else if (isCoupon) { //优惠券专场
            // The coupon URL takes parentId and the page, but not categoryId.
            url = String.format(ApiService.merchandiseByCatalogUrl, parentId, pageNo) + "&o_id=" + sortType;
        } else { //普通分类
            if (isSearchContent) {
            }
            url = String.format(ApiService.merchandiseByCatalogsUrl, parentId, categoryId, pageNo) + "&o_id=" + sortType;
        }
        return url;
    }

    /**
     * The list jumps to the top only when it has items. The adapter gets the new sort, and loading
     * restarts from page 1; before the view exists, onViewCreated loads it in the new sort.
     */
    public void setSortType(int sortType) {
        // The new sort is stored first so the adapter call and the rebuilt URL both use it.
        this.sortType = sortType;
        if (adapter != null) {
            if (mListView != null && !adapter.isEmpty()) {
                mListView.scrollToPosition(0);
            }
            adapter.setSortType(sortType);
        }
        if (pageLoader != null) {
            loadFirstPage();
        }
    }

    /**
     * Expects {status, data:{page, page_total, list}}; a false status still passes an empty list
     * to the loader, while a parse failure passes null.
     */
    @Override
    public void onDataLoaded(String data, boolean firstPage, Object tag) {
        try {
            JSONObject result = new JSONObject(data);
            boolean status = result.getBoolean("status");
            List<Merchandise> list = new ArrayList<>();
            if (status) {
                JSONObject resultObj = result.getJSONObject("data");
                int pageNo = resultObj.getInt("page");
                int totalPage = resultObj.getInt("page_total");
                // The recorded page drives buildPageUrl; page 2 of page_total 2 gives hasMore
                // false.
                pageLoader.setPage(pageNo);
                pageLoader.setHasMore(pageNo < totalPage);
                JSONArray jsonArray = resultObj.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    list.add(Merchandise.fromJson(o));
                }
            }
            pageLoader.handleData(list, firstPage, false);
        } catch (JSONException e) {
            e.printStackTrace();
            pageLoader.handleData(null, firstPage, false);
        }
    }

    @Override
    public void loadFirstPage() {
        String url = buildPageUrl(true);
        pageLoader.requestPage(context, url, true, getRequestTag());
    }

    @Override
    public void loadNextPage() {
        String url = buildPageUrl(false);
        pageLoader.requestPage(context, url, false, getRequestTag());
    }

    @Override
    public void reload() {
        // An empty list restarts from page 1; a filled one asks for the next page.
        if (adapter.isEmpty()) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    @Override
    public void scrollToTop() {
        if (mListView != null) {
            mListView.scrollToPosition(0);
        }
    }

    /**
     * Returns the sort from the arguments, or the last one given to setSortType.
     */
    public int getSortType() {
        return sortType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments to be set, as newInstance does; the keys read here match the ones
        // written there.
        categoryId = getArguments().getString("_id");
        parentId = getArguments().getString("_parant_id");
        sortType = getArguments().getInt("_sort");
        isNineGrid = getArguments().getBoolean("_is_nine");
        isCoupon = getArguments().getBoolean("_isCoupon");
        isSearchContent = getArguments().getBoolean("_search_content");
        searchContent = getArguments().getString("_search_content");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The manager is set on the list directly and also given to the loader.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        adapter = new GoodsAdapter(context, mListView);
        mListView.setLayoutManager(manager);
        mListView.setAdapter(adapter);
        ItemSpaceDecoration divider = new ItemSpaceDecoration(AppUtils.dpToPx(context, 2.0F));
        divider.setIncludeEdge(true);
        divider.setIncludeHeader(false);
        mListView.addItemDecoration(divider);
        // Built after the list has its adapter and manager, which are passed in.
        pageLoader = new SwipePagedListLoader<>(getActivity(), mListView, manager, adapter, mErrorView);
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        pageLoader.setSwipeRefreshLayout(mRefreshLayout);
        pageLoader.setListener(this);
        // Page 1 is requested once the loader is ready, using the sort read in onCreate or set
        // since.
        loadFirstPage();
    }
}
