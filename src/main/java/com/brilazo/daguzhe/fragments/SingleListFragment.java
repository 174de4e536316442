/*
 * Shows a paged product list from the search endpoint, with the keyword, sort order and a raw
 * filter string shaping the request URL. newInstance stores the list type and sort type in the
 * arguments, and onCreate reads them back. onViewCreated sets up the adapter and PagedListLoader,
 * then requests the first page. buildUrl turns the current fields and the loader's stored page
 * into a URL. onResponse parses each reply into Merchandise items and records the page and
 * has-more flag in the loader. changeSortType and applyFilter each change a field and reload from
 * page 1.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.SingleGoodsAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Merchandise;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.view.ErrorView;
import com.brilazo.view.decoration.DividerDecoration;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleListFragment extends BaseFragment {

    /**
     * Both values travel in the fragment arguments, so they are still there when the fragment is
     * re-created and onCreate reads them back.
     */
    public static SingleListFragment newInstance(int type, int sortType) {
        SingleListFragment fragment = new SingleListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("_type", type);
        bundle.putInt("_sort_type", sortType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.error_view)
    ErrorView mErrorView;

    @BindView(R.id.listview)
    RecyclerView mListView;

    private int type;
    private String keyword = "";//关键词
    private int category;//分类
    private int sortType;//排序方式
    private String filter = "";//过滤条件参数

    /**
     * Built in onCreate from type and sortType: type 1 with sort 2 gives "1_2".
     */
    private String cacheKey = "";
    private PagedListLoader pageLoader;

    /**
     * Only type 1 gets a URL; any other type returns the empty string. A reload asks for page 1,
     * otherwise for the stored page plus one. Example: keyword "red shoe", stored page 2, sortType
     * 3 formats searchMerchandiseUrl with "red+shoe" and 3, appends "&o_id=3", then appends the
     * filter string unchanged if it is set.
     */
    public String buildUrl(boolean reload) {
        String realUrl = "";
        if (type == 1) {
            int page = reload ? 1 : pageLoader.getPage() + 1;
            realUrl = String.format(
                    ApiService.searchMerchandiseUrl,
                    URLEncoder.encode(keyword), page) + "&o_id=" + sortType;
            if (!TextUtils.isEmpty(filter)) {
                realUrl += filter;
            }
        }
        return realUrl;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setKeyword(String keyword) {
        // The comparison ignores case, so a change in case only keeps the filter while still
        // storing the new spelling.
        if (!this.keyword.equalsIgnoreCase(keyword)) {
            //如果关键词修改了 需要重置filter参数
            filter = "";
        }
        this.keyword = keyword;
    }

    @Override
    public void onResponse(String response, boolean reLoad, Object tag) {
        try {

            JSONObject object = new JSONObject(response);
            boolean status = object.getBoolean("status");

            List<Merchandise> adapterData = new ArrayList<>();
            // A false status sends an empty list to handleData and leaves the page untouched. A
            // JSONException sends null.
            if (status) {
                JSONObject data = object.getJSONObject("data");
                int page = data.getInt("page");
                int tatolPage = data.getInt("page_total");
                //设置当前页数
                pageLoader.setPage(page);
                pageLoader.setHasMore(page < tatolPage);

                JSONArray jsonArray = data.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    Merchandise merchandise = Merchandise.fromJson(item);
                    adapterData.add(merchandise);
                }

            }
            pageLoader.handleData(adapterData, reLoad, false);
        } catch (JSONException e) {
            e.printStackTrace();
            pageLoader.handleData(null, reLoad, false);
        }
    }

    @Override
    public void loadFirstPage() {
        if (type == 1) {
            mErrorView.setState(5);
        }
        String realUrl = buildUrl(true);
        pageLoader.requestPage(context, realUrl, true, getRequestTag());
    }

    public void changeSortType(int sortType) {
        // The sort type is saved before the detached check, so even a detached fragment uses it on
        // its next request.
        this.sortType = sortType;
        if (isDetached()) {
            return;
        }
        // A non-empty list jumps back to its top before page 1 is requested again.
        if (adapter != null && !adapter.isEmpty()) {
            mListView.scrollToPosition(0);
        }

        loadFirstPage();
    }

    /**
     * applyFilter stores the filter and reloads page 1, while setFilter below only stores it for
     * the next buildUrl call.
     */
    public void applyFilter(String filter) {
        this.filter = filter;
        loadFirstPage();
    }

    @Override
    public void loadNextPage() {
        String realUrl = buildUrl(false);
        pageLoader.requestPage(context, realUrl, false, getRequestTag());
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    private SingleGoodsAdapter adapter;

    @Override
    public void refreshOrLoad() {
        // An empty adapter means no page has loaded yet.
        if (adapter.isEmpty()) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    public int getCategory() {
        return category;
    }

    public int getSortType() {
        return sortType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments bundle set by newInstance. A missing key reads as 0, which
        // buildUrl treats as a non-search type and answers with an empty URL.
        type = getArguments().getInt("_type");
        sortType = getArguments().getInt("_sort_type");
        cacheKey = "" + type + "_" + sortType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_list, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        adapter = new SingleGoodsAdapter(context, mListView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);

        // The loader needs the list, layout manager, adapter and error view. The listener is set
        // before loadFirstPage so that replies come back to this fragment.
        pageLoader = new PagedListLoader<>(getActivity(), mListView, layoutManager, adapter, mErrorView);

        DividerDecoration dividerDecoration = new DividerDecoration.DividerDecorationBuilder(context)
                .size(1)
                .color(ContextCompat.getColor(context, R.color.color_diver)).build();
        mListView.addItemDecoration(dividerDecoration);
        mListView.setAdapter(adapter);
        pageLoader.setListener(this);
        loadFirstPage();
    }

}
