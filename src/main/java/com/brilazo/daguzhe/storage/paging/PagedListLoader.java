/*
 * Drives page-by-page loading into a RecyclerView backed by a LoadMoreAdapter, with an ErrorView
 * for whole-list states. A scroll near the end or a retry click calls the LoadListener.
 * requestPage fetches a URL with OkHttp and hands the raw body to listener.onRequest on a worker
 * thread. handleData takes a parsed page (null for a failure) and only posts messages. The
 * main-thread Handler alone changes the adapter and views and clears the shared loading flag.
 * Subclasses hook onLoadFinished and onLoadError, and destroy stops later pages from being shown.
 */
package com.brilazo.daguzhe.storage.paging;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.brilazo.common.util.ApiConfig;
import com.brilazo.common.util.LogUtils;
import com.brilazo.common.http.HttpClient;
import com.brilazo.daguzhe.R;
import com.brilazo.daguzhe.adapter.GoodsAdapter;
import com.brilazo.daguzhe.adapter.GoodsRecordAdapter;
import com.brilazo.daguzhe.adapter.IndexGoodsAdapter;
import com.brilazo.daguzhe.adapter.LoadMoreAdapter;
import com.brilazo.daguzhe.adapter.TitleHeaderAdapter;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.view.ErrorView;
import com.eowise.recyclerview.stickyheaders.StickyHeadersBuilder;
import com.eowise.recyclerview.stickyheaders.StickyHeadersItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 分页加载辅助类
 */
public class PagedListLoader<T> {

    // handler消息
    protected static final int MSG_NOTIFY_LOAD_ERROR = 70;
    protected static final int MSG_NOTIFY_LOADMORE_ERROR = 71;
    private static final int MSG_END_LOADING = 84;
    private static final int MSG_NOTIFY_REFRESH_EMPTY = 81;
    private static final int MSG_LOAD_MORE = 83;
    protected static final int MSG_REFRESH_MANUAL = 73;
    private static final int MSG_SCROLL_TOP = 87;
    public static final int SHOW_TOAST = 88;
    private static final int MSG_HIDE_PAGING = 89;
    private static final int MSG_RELOGIN = 80;
    private static final int MSG_REASSGIN_BLOCK = 86;
    protected static final int MSG_LOAD_ERROR = 96;

    /**
     * 关联的activity
     */
    private Activity activity;

    /**
     * True from requestPage until onResponse or a Handler finish or error message clears it; while
     * set, the scroll listener and the error view's retry do not start another load.
     */
    private boolean loading;

    protected LoadListener listener;

    protected RecyclerView recyclerView;
    protected ErrorView errorView;

    private RecyclerView.LayoutManager layoutManager;

    private Context context;

    private LoadMoreAdapter adapter;
    /**
     * 当前页码
     */
    private int page = 1;
    /**
     * Cleared by the MSG_REASSGIN_BLOCK message.
     */
    protected boolean blocked;
    private boolean enabled = false;
    /**
     * 是否还有下一页
     */
    private boolean hasMore;

    /**
     * 是否已经销毁
     */
    private boolean destroyed = false;

    /**
     * Kept so setupDecoration can remove the previous sticky-header decoration before adding a new
     * one.
     */
    private StickyHeadersItemDecoration itemDecoration;

    /**
     * hasLoaded gates the empty-page callback in handleData; noMore is set by handleData when
     * showError is true.
     */
    private boolean hasLoaded;
    private boolean noMore;

    public PagedListLoader(Activity activity, RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, LoadMoreAdapter adapter,
                           ErrorView errorView) {
        this.context = activity;
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        this.errorView = errorView;

        // The layout manager must be a LinearLayoutManager or a StaggeredGridLayoutManager,
        // because the scroll listener casts it to one of the two.
        this.recyclerView.setLayoutManager(this.layoutManager);
        setupListeners();

        // The error view starts in state 5, the same state a retry sets while the list is empty.
        this.errorView.setState(5);
    }

    private void setupDecoration() {
        // Removing the old decoration first keeps repeated refreshes from stacking several header
        // decorations.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        TitleHeaderAdapter subtitleAdapter = new TitleHeaderAdapter(context);
        // It is called right after setItems on a refresh, so the headers are built from the new
        // page's items.
        subtitleAdapter.setItems(adapter.getItems());

        itemDecoration = new StickyHeadersBuilder()
                .setAdapter(adapter)
                .setSticky(false)
                .setRecyclerView(recyclerView)
                .setStickyHeadersAdapter(subtitleAdapter)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 初始化监听器
     */
    private void setupListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Scroll state carried between callbacks: onScrolled updates these, and
            // onScrollStateChanged reads them when scrolling stops.
            boolean nearBottom = false;
            int lastOne;
            int itemCount;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止，接近底部时加载下一页
                    if (nearBottom && !loading && hasMore && listener != null) {
                        adapter.setLoadState(5);
                        listener.onLoadMore();
                    }

                    // Header items take full span only while the list settles after a fling and
                    // are turned back off when idle.
                    adapter.setFullSpanHeader(false);

                    // lastOne holds the first visible position, so staggered spans are re-laid out
                    // only when the list is back at the top (position 0 or 1).
                    if (layoutManager instanceof StaggeredGridLayoutManager && lastOne <= 1) {
                        ((StaggeredGridLayoutManager) layoutManager).invalidateSpanAssignments();
                    }

                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    adapter.setFullSpanHeader(true);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = layoutManager.getChildCount();
                itemCount = layoutManager.getItemCount();

                int lastCompletelyVisibleItems[] = null;
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // These are the first visible positions per span; index 1 is read, so a
                    // staggered layout needs at least two spans.
                    lastCompletelyVisibleItems = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                    lastOne = Math.min(lastCompletelyVisibleItems[0], lastCompletelyVisibleItems[1]);
                } else {
                    lastOne = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                }
                // Near the bottom when visible count plus first visible position exceeds itemCount
                // - 3. Example: 20 items, 6 on screen, first visible 12 gives 18 > 17, so the next
                // idle state loads more.
                nearBottom = visibleItemCount + lastOne > itemCount - 3;

            }

        });

        // A footer click reuses retryListener, which retries through the LoadListener.
        adapter.setFooterClickListener(retryListener);

        errorView.setRetryOnClik(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error view works only in states 4, 1 or 2 with no load running;
                // an empty list switches the view to state 5 before retrying.
                if ((errorView.getState() == 4 || errorView.getState() == 4
                        || errorView.getState() == 1 || errorView
                        .getState() == 2)
                        && !loading && listener != null) {
                    if (adapter.isEmpty()) {
                        errorView.setState(5);
                    }
                    listener.onRetry();
                }
            }
        });
    }

    /**
     * Hook run on the main thread when MSG_LOAD_ERROR arrives, after loading is cleared; empty
     * here.
     */
    protected void onLoadError() {

    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Built with no Looper argument, so it runs on the thread that constructed the loader; since
     * views and the adapter are changed only here, the loader must be constructed on the main
     * thread.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case MSG_REFRESH_MANUAL:
                    // Replaces the whole list with message.obj; if hasMore is false the footer is
                    // set to state 10.
                    ArrayList<T> items = (ArrayList<T>) message.obj;
                    errorView.setState(10);
                    adapter.clear();
                    adapter.setItems(items);
                    if (!hasMore) {
                        adapter.setLoadState(10);
                    }
                    break;
                case MSG_SCROLL_TOP:
                    recyclerView.scrollToPosition(0);
                    recyclerView.scrollTo(0, 0);
                    break;
                case SHOW_TOAST:
                    if (message.obj != null) {
                        Toast.makeText(context, (String) message.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_HIDE_PAGING:
                    if (errorView != null) {
                        errorView.setState(10);
                    }
                    break;
                case MSG_NOTIFY_LOAD_ERROR:

                    // arg1 carries the error state chosen by requestPage or handleData (4, 1 or
                    // 3); loading is cleared and onLoadFinished runs so subclasses can end their
                    // refresh UI.
                    int lerrorType = message.arg1;
                    errorView.setState(lerrorType);
                    loading = false;
                    onLoadFinished();
                    break;
                case MSG_REASSGIN_BLOCK:
                    blocked = false;
                    break;
                case MSG_NOTIFY_REFRESH_EMPTY:
                    // The listener is called without a null check, so one must be set before
                    // handleData posts this message.
                    listener.onEmpty();
                    break;
                case MSG_LOAD_MORE:
                    listener.onLoadMore();
                    break;
                case MSG_NOTIFY_LOADMORE_ERROR:
                    // A failed next page only changes the footer state and, unlike an error-view
                    // failure, does not call onLoadFinished.
                    int errorType = message.arg1;
                    adapter.setLoadState(errorType);
                    loading = false;
                    break;
                case MSG_END_LOADING:
                    adapter.hideFooter();
                    break;
                case MSG_LOAD_ERROR:
                    loading = false;
                    onLoadError();
                    break;
                case MSG_RELOGIN:
                    Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show();
                    UserInfoHelper.logout(activity);
                    break;
                // arg1 is REFRESH for a reset page, which replaces the items; any other value
                // appends. A GoodsRecordAdapter list rebuilds its sticky headers after a replace.
                case MSG_LOAD_FINISH:
                    ArrayList<T> data = (ArrayList<T>) message.obj;
                    if (message.arg1 == REFRESH) {
                        errorView.setState(10);
                        adapter.clear();
                        adapter.setItems(data);
                        if (adapter instanceof GoodsRecordAdapter) {
                            setupDecoration();
                        }
                    } else {
                        errorView.setState(10);
                        adapter.addItems(data);
                    }
                    // Clearing loading here, on the main thread, lets the scroll listener ask for
                    // the next page again.
                    loading = false;
                    onLoadFinished();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * REFRESH is not a message code: it travels as arg1 of MSG_LOAD_FINISH to mark a reset page.
     */
    public static final int REFRESH = 1;
    public static final int MSG_LOAD_FINISH = 69;

    /**
     * Footer retry shows progress in the error view when the list is empty, otherwise in the
     * footer (state 5 either way); the listener is called without a check, so it must already be
     * set.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter.isEmpty()) {
                errorView.setState(5);
            } else {
                adapter.setLoadState(5);
            }
            listener.onRetry();
        }
    };

    /**
     * 请求url
     *
     * @param context
     * @param url
     * @param showError
     * @param callback
     */
    public void requestPage(final Context context, String url, final boolean showError, final Object callback) {
        // Set before the call is queued, so scroll and retry events arriving meanwhile do not
        // start a second request.
        loading = true;
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the callback on an OkHttp worker thread, so both branches below only post
        // messages to handler instead of touching views.
        HttpClient.getInstance(context).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("TAG", "tree 抛出异常:" + e.getMessage());
                // When items are already shown (an IndexGoodsAdapter, or a GoodsAdapter whose
                // isPriceSort() returns true), a failure only shows a toast and hides paging
                // instead of switching to the error view.
                if (showError
                        && ((adapter != null && (adapter instanceof IndexGoodsAdapter) && !adapter.isEmpty()) || (adapter != null && (adapter instanceof GoodsAdapter) && !adapter.isEmpty() && ((GoodsAdapter) adapter)
                        .isPriceSort()))) {
                    handler.sendMessage(handler.obtainMessage(SHOW_TOAST, PagedListLoader.this.context.getString(R.string.msg_net_error)));
                    handler.sendEmptyMessage(MSG_HIDE_PAGING);
                    handler.sendEmptyMessage(MSG_LOAD_ERROR);
                } else {
                    // With showError the failure goes to the full error view; without it only the
                    // footer shows state 4.
                    if (showError) {
                        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_LOAD_ERROR, 4, -1));
                    } else {
                        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_LOADMORE_ERROR, 4, -1));
                    }
                }

                if (call != null) {
                    call.cancel();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try {
                    // The body can be read only once, and it is handed on whatever the HTTP
                    // status.
                    json = response.body().string();
                } catch (IOException e) {
                    // the connection dropped while the body was read
                    onFailure(call, e);
                    return;
                }
                // notifyListener runs on this worker thread, and loading is cleared only after it
                // returns.
                notifyListener(json, showError, callback);
                call.cancel();
                loading = false;
            }
        });
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * 分页数据回调
     *
     * @param json
     * @param showError
     * @param callback
     */
    public void notifyListener(String json, boolean showError, Object callback) {
        // With no listener set, the body is dropped without any message.
        if (listener != null) {
            listener.onRequest(json, showError, callback);
        }
    }

    /**
     * 对列表数据做处理
     *
     * @param rs
     * @param showError
     * @param reset     是否从第一页重新加载
     */
    public void handleData(List<T> rs, boolean reset, boolean showError) {
        // After destroy every page result is ignored, so no message reaches the views of a
        // finished screen.
        if (destroyed) {
            LogUtils.log("TAG", "tree 已经销毁了");
            return;
        }
        // A null list is handled as a failure: with showError the listener's onEmpty is called; a
        // reset page keeps shown goods with a toast or switches the error view; a next page marks
        // the footer.
        if (rs == null) {
            if (showError) {
                noMore = false;
                // Removing any pending copy first leaves a single onEmpty call queued however
                // often this runs.
                handler.removeMessages(MSG_NOTIFY_REFRESH_EMPTY);
                handler.sendEmptyMessage(MSG_NOTIFY_REFRESH_EMPTY);
            } else if (reset) {
                // With goods already on screen (an IndexGoodsAdapter, or a GoodsAdapter whose
                // isPriceSort() is true) the list stays and only a toast shows.
                if (((adapter != null && (adapter instanceof IndexGoodsAdapter) && !adapter.isEmpty()) || (adapter != null && (adapter instanceof GoodsAdapter) && !adapter.isEmpty() && ((GoodsAdapter) adapter)
                        .isPriceSort()))) {
                    handler.sendMessage(handler.obtainMessage(SHOW_TOAST, context.getString(R.string.msg_net_error)));
                    handler.sendEmptyMessage(MSG_HIDE_PAGING);
                    handler.sendEmptyMessage(MSG_LOAD_ERROR);
                } else {
                    // Otherwise the error view gets state 4 when the network is available and
                    // state 1 when it is not.
                    handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_LOAD_ERROR,
                            ApiConfig.isNetworkAvailable(context) ? 4 :
                                    1, -1));
                }
            } else {
                handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_LOADMORE_ERROR, 4, -1));
            }
        } else if (rs.isEmpty()) {
            // An empty page with showError, before hasLoaded is set, goes to the listener's
            // onEmpty.
            if (showError && !hasLoaded) {
                noMore = false;
                handler.removeMessages(MSG_NOTIFY_REFRESH_EMPTY);
                handler.sendEmptyMessage(MSG_NOTIFY_REFRESH_EMPTY);
            } else if ((adapter instanceof IndexGoodsAdapter) || (adapter instanceof GoodsAdapter)) {
                // An empty page on an empty adapter shows state 3 only on reset. With items shown,
                // only a GoodsAdapter whose isPriceSort() is true reacts.
                if (adapter.isEmpty()) {
                    if (reset) {
                        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_LOAD_ERROR, 3, -1));
                    }
                } else {
                    if ((adapter instanceof GoodsAdapter) && ((GoodsAdapter) adapter).isPriceSort()) {
                        handler.sendMessage(handler.obtainMessage(SHOW_TOAST, context.getString(R.string.msg_net_error)));
                        handler.sendEmptyMessage(MSG_HIDE_PAGING);
                        handler.sendEmptyMessage(MSG_LOAD_ERROR);
                    }
                }
            } else {
                // Other adapters show state 3 only for an empty reset page; an empty next page
                // changes nothing.
                if (reset) {
                    handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_LOAD_ERROR, 3, -1));
                }
            }
        } else {
            // Every non-empty page is handed to the Handler; reset chooses replace over append.
            if (showError) {
                noMore = true;
            }
            handler.sendMessage(Message.obtain(handler, MSG_LOAD_FINISH, reset ? REFRESH : MSG_LOAD_FINISH, -1, rs));
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // endLoading posts a message, so the footer is hidden on the main thread even when this is
        // called from the OkHttp thread.
        if (!hasMore) {
            endLoading();
        }
    }

    /**
     * Hook run on the main thread after a page is shown or an error-view failure; empty here.
     */
    protected void onLoadFinished() {

    }

    public Handler getHandler() {
        return handler;
    }

    public int getPage() {
        return page;
    }

    public void endLoading() {
        handler.sendEmptyMessage(MSG_END_LOADING);
    }

    /**
     * 页面是否已经销毁
     */
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Marks the loader destroyed and drops queued messages of the listed kinds; queued messages of
     * other kinds, such as SHOW_TOAST or MSG_END_LOADING, still run.
     */
    public void destroy() {
        destroyed = true;
        handler.removeMessages(REFRESH);
        handler.removeMessages(MSG_LOAD_FINISH);
        handler.removeMessages(MSG_NOTIFY_LOAD_ERROR);
        handler.removeMessages(MSG_NOTIFY_LOADMORE_ERROR);
        handler.removeMessages(MSG_RELOGIN);
        handler.removeMessages(MSG_NOTIFY_REFRESH_EMPTY);
        handler.removeMessages(MSG_REASSGIN_BLOCK);
    }

}
