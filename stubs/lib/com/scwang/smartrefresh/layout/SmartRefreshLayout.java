/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh, not served by any registry), built on the
 * support library's SwipeRefreshLayout: pulling down refreshes, scrolling the RecyclerView child to its
 * end loads more.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * The library's SmartRefreshLayout extends ViewGroup with its own header and footer, while this
 * stub is a SwipeRefreshLayout and shows no footer while loading more.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // 类内 OnRefreshListener 指 SwipeRefreshLayout 的同名接口,故写全名
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private boolean mEnableLoadMore = true;
    private boolean mNoMoreData;
    private boolean mLoading;

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * 下拉手势(自身或经由子view的嵌套滑动)结束时进入刷新状态,立即通知监听
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.dispatchTouchEvent(ev);
        if (!wasRefreshing && isRefreshing() && mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
        return handled;
    }

    /**
     * 列表子view加入时监听其滚动,滚到底部时加载更多
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Load more is watched only on a RecyclerView added as a direct child, whereas the library
        // also works with other scrolling content such as ListView or ScrollView.
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    private void loadMore() {
        if (mEnableLoadMore && !mNoMoreData && !mLoading && mLoadMoreListener != null) {
            mLoading = true;
            mLoadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        if (enabled) {
            mNoMoreData = false;
        }
        return this;
    }
}
