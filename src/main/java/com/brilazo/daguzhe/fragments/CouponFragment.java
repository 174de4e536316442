/*
 * Shows a horizontal strip of coupon categories, with a "show more" panel listing the same
 * categories, and shows the chosen category's content through ClassListAdapter in the child
 * fragment manager. Only page 1 is ever requested. Its response gets a synthetic "all" entry at
 * the front, and the adapter and panel are filled from the same list. Picking a key in the panel
 * selects it in the adapter, and double-tapping the title scrolls the current CommonFragment tab
 * to the top.
 */
package com.brilazo.daguzhe.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.common.picture.ImageLoader;
import com.brilazo.common.util.AppUtils;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.ClassListAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.daguzhe.view.MyClassMoreView;
import com.brilazo.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponFragment extends BaseFragment {

    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.lin_show_more)
    View mShowMore;
    @BindView(R.id.img_dir)
    ImageView mDirectImageView;
    @BindView(R.id.lin_show_more_class)
    MyClassMoreView mClassMoreView;
    @BindView(R.id.toolbar)
    TextView titleView;

    PagedListLoader listHelper;
    private ClassListAdapter adapter;
    private String sortKey = "";
    private int iconSize;
    boolean arrowDown = true;
    private long lastClickTime;

    /**
     * Points the panel at the category the adapter currently has selected before it opens, so both
     * show the same selection.
     */
    private void onShowMoreClicked(View view) {
        if (adapter != null) {
            mClassMoreView.setCurrentMode(adapter.getSelectedCategoryId());
        }
        mClassMoreView.show();
    }

    /**
     * Draws the down or up arrow in black on white at iconSize on each side.
     */
    private void updateArrow(boolean arrowDown) {
        ImageLoader.setPicture(context, mDirectImageView,
                arrowDown ? R.raw.ic_down_36px : R.raw.ic_up_36px,
                Color.BLACK, Color.WHITE,
                iconSize, iconSize);
    }

    public static CouponFragment newInstance() {
        return new CouponFragment();
    }

    private void initListeners() {
        // Every newly created view starts with the arrow pointing down.
        arrowDown = true;
        updateArrow(arrowDown);
        mClassMoreView.setModeSelectListens(new MyClassMoreView.ModeSelectListener() {
            @Override
            public void onModeSelected(String key) {
                adapter.selectByKey(key);
            }
        });
        mShowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowMoreClicked(v);
            }
        });
        // A second tap on the title within 500 ms counts as a double tap
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long t = System.currentTimeMillis();
                // Taps at 1000 ms and 1300 ms are 300 ms apart, so the second one scrolls. The
                // double tap does not update lastClickTime, so a third tap at 1400 ms also
                // scrolls.
                if (t - lastClickTime < 500) {
                    scrollToTop();
                } else {
                    lastClickTime = t;
                }
            }
        });
    }

    @Override
    public void onResponse(String response, boolean isRefresh, Object extra) {
        try {
            JSONObject object = new JSONObject(response);
            boolean status = object.getBoolean("status");
            List<Category> datas = new ArrayList<>();
            if (status) {
                JSONObject data = object.getJSONObject("data");
                int page = data.getInt("page");
                int page_total = data.getInt("page_total");
                listHelper.setHasMore(page < page_total);
                JSONArray array = data.getJSONArray("list");
                if (isRefresh) {
                    // On a refresh, a synthetic first entry is added with id -1 and an empty web
                    // path, ahead of the server's categories.
                    Category c = new Category();
                    c.webPath = "";
                    c.title = "全部";
                    c.id = -1;
                    datas.add(c);
                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Category category = Category.fromJson(item);
                    category.category = item.getString("ic_path");
                    datas.add(category);
                }
            }
            listHelper.handleData(datas, isRefresh, false);
            if (isRefresh && !datas.isEmpty()) {
                final Category c = datas.get(0);
                // Deferred through the loader's handler so it runs after handleData returns. The
                // panel gets its own copy of the list rather than sharing datas.
                listHelper.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.showClass(c);
                        mClassMoreView.setData(AppUtils.copyList(datas));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listHelper.handleData(null, isRefresh, false);
        }
    }

    @Override
    public void loadFirstPage() {
        String url = String.format(ApiService.catalogListUrl, 1);
        listHelper.requestPage(context, url, true, extra());
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void loadNextPage() {
    }

    @Override
    public void refresh() {
        // A refresh always reloads page 1 and rebuilds the synthetic entry.
        loadFirstPage();
    }

    @Override
    public void scrollToTop() {
        // Routes the title double tap to the CommonFragment currently shown by the adapter, and
        // ignores any other kind of fragment.
        if (adapter != null) {
            Fragment f = adapter.getCurrentFragment();
            if (f != null && f instanceof CommonFragment) {
                ((CommonFragment) f).refreshCurrentPage();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconSize = AppUtils.dpToPx(context, 12.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with onViewCreated, which builds a new loader each time the view is created.
        listHelper.destroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        adapter = new ClassListAdapter(context, mListView, getChildFragmentManager(), false, true);
        // sortKey is empty and is not changed here, so the adapter starts with an empty key.
        adapter.setCurrentKey(sortKey);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listHelper = new PagedListLoader(getActivity(), mListView, layoutManager, adapter, mErrorView);
        listHelper.setListener(this);
        mListView.setAdapter(adapter);
        initListeners();
        // Runs after the listeners are in place, so a response can safely fill both the adapter
        // and the panel.
        loadFirstPage();
    }
}
