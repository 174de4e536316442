/*
 * Shows a paged list of service entries, each with a title and a link, in a RecyclerView fed by a
 * PagedListLoader. onViewCreated binds the views, builds the adapter and loader, registers this
 * fragment as the loader's listener and requests page 1. Each raw reply then comes back to
 * onResponse, which parses it and passes the items to handleData. The loader also keeps the
 * current page and the has-more flag, which loadNextPage reads to request the following page.
 * Pull-to-refresh is switched off.
 */
package com.brilazo.daguzhe.fragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.ServiceAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.ServiceItem;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.view.ErrorView;
import com.brilazo.view.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFragment extends BaseFragment {

    /**
     * Created in onViewCreated, so the load methods and onResponse need the view to have been
     * created first.
     */
    private PagedListLoader pageLoader;

    public static BaseFragment newInstance() {
        return new ServiceFragment();
    }

    @BindView(R.id.listview)
    RecyclerView mListView;

    @BindView(R.id.error_view)
    ErrorView mErrorView;

    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mRefreshLayout;

    private ServiceAdapter adapter;

    @Override
    public void onResponse(String response, boolean reLoad, Object tag) {
        // A false status still reaches handleData, with an empty list and no page change. A
        // JSONException passes null instead, and any items parsed before the error are dropped.
        try {
            JSONObject object = new JSONObject(response);
            boolean status = object.getBoolean("status");

            List<ServiceItem> adapterData = new ArrayList<>();
            if (status) {
                JSONObject data = object.getJSONObject("data");

                JSONArray jsonArray = data.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ServiceItem item = new ServiceItem();
                    item.title = jsonObject.getString("title");

                    String url = jsonObject.getString("url");
                    // Values without the http: or https: prefix get http: added, so a url that
                    // begins with two slashes gains the http: scheme.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        url = "http:" + url;
                    }
                    item.url = url;
                    adapterData.add(item);
                }
                // The page fields are read after the list, so a parse error inside the list leaves
                // the loader's page unchanged. Example: page 2 with page_total 5 sets hasMore
                // true, while page 5 of 5 sets it false.
                int page = data.getInt("page");
                int tatolPage = data.getInt("page_total");
                //设置当前页数
                pageLoader.setPage(page);
                pageLoader.setHasMore(page < tatolPage);
            }

            pageLoader.handleData(adapterData, reLoad, false);
        } catch (JSONException e) {
            e.printStackTrace();
            pageLoader.handleData(null, reLoad, false);
        }
    }

    @Override
    public void loadFirstPage() {
        // Page 1 is always asked for here, and the request is flagged as a reload.
        String url = String.format(ApiService.helpUrl, 1);
        Log.i(getRequestTag(), "tree url:" + url);
        pageLoader.requestPage(context, url, true, getRequestTag());
    }

    @Override
    public void loadNextPage() {
        // The next number comes from the page stored by onResponse: once page 3 has been stored,
        // this requests page 4.
        String url = String.format(ApiService.helpUrl, pageLoader.getPage() + 1);
        pageLoader.requestPage(context, url, false, getRequestTag());
    }

    @Override
    public void refreshOrLoad() {
        // An empty adapter means nothing has loaded yet, so the first page is requested; otherwise
        // the list is extended with the next page.
        if (adapter.isEmpty()) {
            loadFirstPage();
            return;
        }
        loadNextPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before any use of mListView, mErrorView or mRefreshLayout, because
        // these fields stay null until then.
        ButterKnife.bind(this, view);
        //调用setEnabled方法 置为false
        mRefreshLayout.setEnabled(false);

        adapter = new ServiceAdapter(context, mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
        // The loader takes the list, layout manager, adapter and error view, so it is built only
        // after all of them exist. The listener is set before the first request so that the
        // loader's callbacks can reach this fragment.
        pageLoader = new PagedListLoader<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        pageLoader.setListener(this);

        // Adds a divider of size 1 in the color_diver color between rows.
        DividerDecoration dividerDecoration = new DividerDecoration.DividerDecorationBuilder(context)
                .size(1)
                .color(ContextCompat.getColor(context, R.color.color_diver)).build();
        mListView.addItemDecoration(dividerDecoration);
        loadFirstPage();
    }
}
