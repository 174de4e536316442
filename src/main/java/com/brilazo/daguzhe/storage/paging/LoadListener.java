package com.brilazo.daguzhe.storage.paging;

/**
 * 分页加载监听器
 */
public interface LoadListener {

    /**
     * 下拉刷新
     */
    void onRefresh();

    /**
     * 加载更多
     */
    void onLoadMore();

    /**
     * 重试
     */
    void onRetry();

    /**
     * 列表为空回调
     */
    @Deprecated
    void onEmpty();

    /**
     * 请求结果回调
     *
     * @param json        返回的数据
     * @param isShowError 是否显示失败提示界面
     * @param callback    结果回调
     */
    void onRequest(String json, boolean isShowError, Object callback);

}
