/*
 * Shows a two-column grid of merchandise, with a header of banners and categories, and loads it
 * page by page from the merchandise list endpoint. onViewCreated wires the adapter, the
 * SwipePagedListLoader and the decorations, then starts loadFirstPage. The loader fetches the URL
 * and returns the raw JSON to onDataLoaded, which reads the items and page counters, builds the
 * header on the first page only, and hands the list back to the loader. selectedTab is shared
 * state: the header listener changes it and restarts from page 1, and both URL builders send it as
 * o_id.
 */
package com.brilazo.daguzhe.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.activitys.SearchActivity;
import com.brilazo.daguzhe.adapter.IndexGoodsAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.listener.IndexHeadListener;
import com.brilazo.daguzhe.model.Banner;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.daguzhe.model.HomeData;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.storage.paging.SwipePagedListLoader;
import com.brilazo.view.ErrorView;
import com.brilazo.view.decoration.GridSpaceDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets its grid, header and paging from the adapter and loader built in onViewCreated, so every
 * load method needs that call to have run first.
 */
public class IndexFragment extends BaseFragment {
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.img_seach)
    ImageView mSearchLogo;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipePagedListLoader pageLoader;
    private GridLayoutManager layoutManager;
    private IndexGoodsAdapter adapter;
    /**
     * The sort code sent as o_id on every request; only the header listener's setSortType changes
     * it.
     */
    private int selectedTab = SORT_DEFAULT;

    public static BaseFragment newInstance() {
        return new IndexFragment();
    }

    /**
     * Expects {status, data:{page, page_total, list, banner, lv1}}; a missing banner or lv1 key on
     * the first page throws, so that page fails whole and its items are dropped too.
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
                // Storing the server's page lets loadNextPage ask for the page after it; page 3 of
                // page_total 3 gives hasMore false.
                pageLoader.setPage(pageNo);
                pageLoader.setHasMore(pageNo < totalPage);
                JSONArray jsonArray = resultObj.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    list.add(Merchandise.fromJson(o));
                }
                // Only a first page rebuilds the header, so later pages keep the banners and
                // categories already shown.
                if (firstPage) {
                    HomeData headData = new HomeData();
                    JSONArray bannerArray = resultObj.getJSONArray("banner");
                    for (int i = 0; i < bannerArray.length(); i++) {
                        headData.banners.add(Banner.fromJson(bannerArray.getJSONObject(i)));
                    }
                    JSONArray cataArray = resultObj.getJSONArray("lv1");
                    for (int i = 0; i < cataArray.length(); i++) {
                        headData.categories.add(Category.fromJson(cataArray.getJSONObject(i)));
                    }
                    adapter.setHeadData(headData);
                }
                // firstPage tells the loader whether these items start a fresh list or follow
                // earlier pages.
                pageLoader.handleData(list, firstPage, false);
            } else {
                // A refused request fails like an unreadable answer, so the loading state ends.
                pageLoader.handleData(null, firstPage, false);
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key ends the same way as a refused request.
            e.printStackTrace();
            pageLoader.handleData(null, firstPage, false);
        }
    }

    @Override
    public void loadFirstPage() {
        // Page 1 goes into the URL format, and o_id carries the selected sort; only first-page
        // loads update lastLoadTime.
        String url = String.format(ApiService.merchandiseListUrl, 1) + "&o_id=" + selectedTab;
        pageLoader.requestPage(context, url, true, getRequestTag());
        lastLoadTime = System.currentTimeMillis();
    }

    @Override
    public void loadNextPage() {
        // Asks for the page after the last one the server reported, so a loader at page 2 requests
        // page 3.
        String url = String.format(ApiService.merchandiseListUrl, pageLoader.getPage() + 1) + "&o_id=" + selectedTab;
        pageLoader.requestPage(context, url, false, getRequestTag());
    }

    @Override
    public void reload() {
        // Before onViewCreated the adapter is null and reload does nothing; an empty list
        // restarts, a filled one retries the next page.
        if (adapter != null) {
            if (adapter.isEmpty()) {
                loadFirstPage();
            } else {
                loadNextPage();
            }
        }
    }

    @Override
    public void scrollToTop() {
        if (mListView != null) {
            mListView.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommand, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the loader created in onViewCreated.
        pageLoader.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The search icon is drawn square, 18dp converted to pixels for both width and height.
        int iconSize = AppUtils.dpToPx(context, 18.0F);
        ImageLoader.setPicture(context, mSearchLogo, R.raw.nav_ic_search_18px, Color.BLACK, ContextCompat.getColor(context, R.color.color_class_title), iconSize, iconSize);
        // Two columns; the manager goes to the loader rather than straight to the list.
        layoutManager = new GridLayoutManager(context, 2);
        adapter = new IndexGoodsAdapter(getActivity(), mListView);
        adapter.setHeadListener(new IndexHeadListener() {
            @Override
            public int getSortType() {
                return selectedTab;
            }

            @Override
            public void setSortType(int tab) {
                // The new sort is stored before loadFirstPage so the rebuilt URL carries it.
                selectedTab = tab;
                mErrorView.setBackgroundColor(Color.TRANSPARENT);
                // The error view is set to state 5 over a transparent background while page 1
                // reloads in the new sort.
                mErrorView.setState(5);
                loadFirstPage();
            }
        });
        // Built after the adapter and its listener so the loader receives a fully set-up adapter.
        pageLoader = new SwipePagedListLoader<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        GridSpaceDecoration divider = new GridSpaceDecoration(AppUtils.dpToPx(context, 2.0F));
        divider.setIncludeEdge(true);
        mListView.addItemDecoration(divider);
        mListView.setAdapter(adapter);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimary));
        pageLoader.setSwipeRefreshLayout(mSwipeRefreshLayout);
        // Makes this fragment the receiver of loaded data, which arrives in onDataLoaded.
        pageLoader.setListener(this);
        view.findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(context);
            }
        });
        // The first request is made only once the list, adapter and loader are all wired.
        loadFirstPage();
    }
}
