/*
 * Shows a horizontal list of the subcategories of one category and selects one of them.
 * onPostCreate builds the adapter and a PagedListLoader, and the loader calls back into this
 * activity as its LoadListener. onRefresh always asks for page 1. onRequest parses the JSON reply
 * and feeds the items to the loader; on a refresh it also posts a task that shows the chosen
 * category and scrolls to it.
 */
package com.brilazo.daguzhe.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.ClassListAdapter;
import com.brilazo.daguzhe.api.ApiService;
import com.brilazo.daguzhe.model.Category;
import com.brilazo.daguzhe.storage.paging.LoadListener;
import com.brilazo.daguzhe.storage.paging.PagedListLoader;
import com.brilazo.user.activity.BaseActivity;
import com.brilazo.view.ErrorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassDetailActivity extends BaseActivity implements LoadListener {

    @BindView(R.id.error_view)
    ErrorView mErrorView;
    @BindView(R.id.listview)
    RecyclerView mListView;

    private String title;
    PagedListLoader listController;
    private ClassListAdapter adapter;
    private String classId;
    /**
     * Matched case-insensitively against each category's webPath to pick the preselected item.
     */
    private String className; //需要定位到的className

    /**
     * Opens the screen with no className, so the first entry is shown.
     */
    public static void start(Context context, String id, String title) {
        Intent intent = new Intent();
        intent.setClass(context, ClassDetailActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("_title", title);
        context.startActivity(intent);
    }


    /**
     * Like start, plus a className; the entry whose webPath matches that name is selected and
     * scrolled to.
     */
    public static void startWithClassName(Context context, String id, String title, String className) {
        Intent intent = new Intent();
        intent.setClass(context, ClassDetailActivity.class);
        intent.putExtra("_id", id);
        intent.putExtra("_title", title);
        intent.putExtra("_className", className);
        context.startActivity(intent);
    }

    @Override
    @Deprecated
    public void onEmpty() {

    }

    @Override
    public void onRequest(String result, boolean isRefresh, Object params) {
        List<Category> datas = new ArrayList<>();
        // location stays 0, the prepended 全部 entry, when className is empty or no category
        // matches.
        int location = 0;
        try {
            JSONObject json = new JSONObject(result);
            boolean ret = json.getBoolean("status");
            if (ret) {
                JSONObject info = json.getJSONObject("data");
                int page = info.getInt("page");
                int totalPage = info.getInt("page_total");
                // Page 1 of page_total 3 sets hasMore to true; page 3 of 3 sets it to false.
                listController.setHasMore(page < totalPage);
                JSONArray array = info.getJSONArray("list");
                // A refresh prepends a synthetic 全部 entry with id -1 and an empty webPath, which
                // moves every server item one place to the right in datas.
                if (isRefresh) {
                    Category c1 = new Category();
                    c1.webPath = "";
                    c1.title = "全部";
                    c1.id = -1;
                    datas.add(c1);

                }
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Category c = Category.fromJson(jsonObject);
                    c.category = jsonObject.getString("ic_path");
                    datas.add(c);
                    if (!TextUtils.isEmpty(className) && className.equalsIgnoreCase(c.webPath)) {
                        // i + 1 accounts for the prepended entry, so a match at array index 2
                        // becomes adapter index 3. If several items match, the last one sets
                        // location.
                        location = i + 1;
                        adapter.setSelectedIndex(location);
                    }
                }
            }
            // Also runs when status is false, and then passes the loader an empty list.
            listController.handleData(datas, isRefresh, false);
            if (isRefresh && !datas.isEmpty()) {

                Category target;
                //如果存在Name
                if (!TextUtils.isEmpty(className)) {
                    target = null;
                    for (Category item : datas) {
                        if (className.equalsIgnoreCase(item.webPath)) {
                            target = item;
                            break;
                        }
                    }
                } else {
                    // Without a className, the entry at index 0 is shown; on a refresh this is the
                    // 全部 entry.
                    target = datas.get(0);
                }

                final Category finalTarget = target;
                final int finalTargetPostion = location;
                // Posting through the loader's handler defers showing and scrolling until after
                // this method and handleData have returned.
                listController.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.showClass(finalTarget);
                        mListView.scrollToPosition(finalTargetPostion);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Passing null data on a parse failure hands the error case to the loader.
            listController.handleData(null, isRefresh, false);

        }
    }

    @Override
    public void onRefresh() {
        String url = String.format(ApiService.catalogByLv1Url, classId, 1);

        listController.requestPage(context, url, true, getPageName());
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRetry() {
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        classId = getIntent().getStringExtra("_id");
        title = getIntent().getStringExtra("_title");
        className = getIntent().getStringExtra("_className");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        listController.destroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        setTitle(title);
        super.onPostCreate(savedInstanceState);
        ButterKnife.bind(this);

        // setCurrentKey gives the adapter the category id this screen was opened for.
        adapter = new ClassListAdapter(context, mListView, getSupportFragmentManager(), false, false);
        adapter.setCurrentKey(classId);
        // Items scroll horizontally.
        LinearLayoutManager llm = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // The loader must exist before onRefresh, because onRequest calls listController.
        listController = new PagedListLoader(this, mListView, llm, adapter, mErrorView);
        listController.setListener(this);

        mListView.setAdapter(adapter);

        // Starts the first load once the list, adapter and loader are wired together.
        onRefresh();


    }

}
