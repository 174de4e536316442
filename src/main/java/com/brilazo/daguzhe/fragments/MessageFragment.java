/*
 * Shows a paged list of messages, system or personal depending on the type in the arguments, with
 * pull-to-refresh turned off. onViewCreated sets up a linear list, the adapter and a
 * PagedListLoader, then requests page 1. The loader returns JSON to onDataLoaded, which builds
 * MessageItem objects, records the page counters, and on code 10001 logs the user out. type is set
 * in onCreate and read by getUrl whenever a page URL is built.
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

import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.MessaggAdaper;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.MessageItem;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.view.ErrorView;
import com.brilazo.view.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment {
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.swipe_layout)
    SwipeRefreshLayout mRefreshLayout;
    private PagedListLoader pageLoader;
    /**
     * Replaced in onCreate from the "_type" argument; 4 selects the system message URL, and any
     * other value selects the personal one.
     */
    private int type = 5;
    private MessaggAdaper adapter;

    public static BaseFragment newInstance(int type) {
        MessageFragment fragment = new MessageFragment();
        Bundle data = new Bundle();
        data.putInt("_type", type);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onDataLoaded(String data, boolean firstPage, Object tag) {
        try {
            JSONObject result = new JSONObject(data);
            boolean status = result.getBoolean("status");
            List<MessageItem> list = new ArrayList<>();
            // code is read before status is checked, so a reply without it fails as a parse error
            // even when status is true.
            int code = result.getInt("code");
            if (status) {
                JSONObject resultObj = result.getJSONObject("data");
                JSONArray jsonArray = resultObj.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    MessageItem item = new MessageItem();
                    item.title = o.getString("title");
                    item.sendTime = o.getLong("send_time");
                    // The display text is made once here from send_time, so the adapter need not
                    // format times.
                    item.sendTimeText = AppUtils.formatDateTime(item.sendTime, true);
                    String url = o.getString("url");
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        url = "http:" + url;
                    }
                    item.url = url;
                    list.add(item);
                }
                // Counters are read after the list, so a missing page key drops the items already
                // parsed.
                int pageNo = resultObj.getInt("page");
                int totalPage = resultObj.getInt("page_total");
                pageLoader.setPage(pageNo);
                pageLoader.setHasMore(pageNo < totalPage);
            } else if (code == 10001) {
                // Logout is posted to the loader's handler, so it runs after this callback
                // finishes; the empty list still goes to handleData below.
                pageLoader.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        UserInfoHelper.logout(getActivity());
                    }
                });
            }
            pageLoader.handleData(list, firstPage, false);
        } catch (JSONException e) {
            e.printStackTrace();
            pageLoader.handleData(null, firstPage, false);
        }
    }

    @Override
    public void loadFirstPage() {
        // The URL from getUrl is formatted with page 1; the next-page request formats the stored
        // page plus one instead.
        String url = String.format(getUrl(), 1);
        Log.i(getRequestTag(), "tree url:" + url + " type:" + type);
        pageLoader.requestPage(context, url, true, getRequestTag());
    }

    @Override
    public void loadNextPage() {
        String url = String.format(getUrl(), pageLoader.getPage() + 1);
        pageLoader.requestPage(context, url, false, getRequestTag());
    }

    @Override
    public void reload() {
        if (adapter.isEmpty()) {
            loadFirstPage();
        } else {
            loadNextPage();
        }
    }

    public String getUrl() {
        // Any type other than 4 falls through to the personal message URL.
        return type == 4 ? ApiService.systemMessageUrl : (ApiService.selfMessageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Pull-to-refresh is turned off, and a plain PagedListLoader is used, with no swipe layout
        // attached.
        mRefreshLayout.setEnabled(false);
        adapter = new MessaggAdaper(context, mListView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        mListView.setAdapter(adapter);
        pageLoader = new PagedListLoader<>(getActivity(), mListView, layoutManager, adapter, mErrorView);
        pageLoader.setListener(this);
        // Rows are separated by a divider of size 1 in the divider color.
        DividerDecoration divider = new DividerDecoration.DividerDecorationBuilder(context)
                .size(1)
                .color(ContextCompat.getColor(context, R.color.color_diver))
                .build();
        mListView.addItemDecoration(divider);
        // Page 1 is requested only after the loader and its listener are set.
        loadFirstPage();
    }
}
