/*
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smartrefresh, not served by any
 * registry): the calls the activities make on the layout handed to their listeners.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    /** 结束刷新 */
    RefreshLayout finishRefresh();

    /** 结束加载更多 */
    RefreshLayout finishLoadMore();

    /** 结束加载更多,并标记没有更多数据 */
    RefreshLayout finishLoadMoreWithNoMoreData();

    /** 是否可以加载更多(开启时清除没有更多数据的标记) */
    RefreshLayout setEnableLoadMore(boolean enabled);
}
