/*
 * Shows a paged news list under an auto-playing image banner. The list refreshes and loads more as
 * the history screen does: page 1 replaces mNewsBeans, later pages append to it, and mCurrentPage
 * counts the pages merged so far. The banner is filled once at start from a separate request.
 * Tapping a slide opens NewsDetailsActivity with a NewsBean holding only id and name. Failures
 * show a toast as well as ending the loading animation.
 */
package com.dornevex.app.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.adapter.NewsRecyclerAdapter;
import com.dornevex.app.bean.BannerAllBean;
import com.dornevex.app.bean.BannerBean;
import com.dornevex.app.bean.NewsBean;
import com.dornevex.app.bean.NewsListBean;
import com.dornevex.app.bean.RetListBean;
import com.dornevex.app.glide.GlideImageLoader;
import com.dornevex.app.network.NetApi;
import com.dornevex.app.network.OkHttpUtil;
import com.dornevex.app.util.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

public class NewsActivity extends BaseActivity {

    private SmartRefreshLayout mRefreshLayout;

    /**
     * Last page merged into mNewsBeans. A refresh resets it, and only a successful load-more reply
     * advances it.
     */
    private int mCurrentPage = 1;

    /**
     * All rows loaded so far; the adapter always receives the full list.
     */
    private List<NewsBean> mNewsBeans = new ArrayList<>();

    private NewsRecyclerAdapter mAdapter;

    private Banner mBanner;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_news_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        setTitle(R.string.code_str4);

        mBanner = findViewById(R.id.banner);

        //列表
        RecyclerView recyclerView = findViewById(R.id.content_rv);

        mRefreshLayout = findViewById(R.id.refreshLayout);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull refresh reloads only the list; the banner keeps the slides from the first
                // load.
                getNewsList(refreshLayout, true, 1);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for the page after the last merged one, e.g. page 4 when mCurrentPage is 3.
                getNewsList(refreshlayout, false, mCurrentPage + 1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NewsRecyclerAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // The initial load goes through the refresh path, so page 1 and the load-more state are
        // set the same way as by a pull.
        getNewsList(mRefreshLayout, true, 1);

        //获取轮播新闻
        getBanner();
    }

    /**
     * 获取新闻列表
     */
    private void getNewsList(final RefreshLayout refreshlayout, final boolean isRefresh, final int page) {
        // Sends ten rows per page and the page number; unlike the history request, no user id is
        // sent.
        HashMap<String, String> map = new HashMap<>();
        map.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);

        map.put("list_rows", String.valueOf(10));

        map.put("page", String.valueOf(page));

        OkHttpUtil.postDataAsync(NetApi.GET_NEWS, new OkHttpUtil.ResultCallback<RetListBean>() {
            @Override
            public void onError(Request request, Exception e) {
                if (isRefresh) {
                    refreshlayout.finishRefresh();
                } else {
                    refreshlayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(RetListBean response) {
                try {
                    if (response != null) {
                        if (response.code == 0) {
                            Gson gson = new Gson();
                            // response.data is converted to text and parsed with Gson into the
                            // wrapper holding data, total and last_page.
                            NewsListBean newsListBean = gson.fromJson(response.data.toString(), NewsListBean.class);
                            if (newsListBean != null) {
                                ArrayList<NewsBean> newsBeans = newsListBean.data;
                                // A missing data array ends the animation without touching the
                                // list or mCurrentPage.
                                if (newsBeans == null) {
                                    if (isRefresh) {
                                        refreshlayout.finishRefresh();
                                    } else {
                                        refreshlayout.finishLoadMore();
                                    }
                                    return;
                                }
                                int total = newsListBean.total;
                                if (isRefresh) {
                                    mCurrentPage = 1;

                                    mNewsBeans.clear();
                                    mNewsBeans.addAll(newsBeans);

                                    mAdapter.loadData(mNewsBeans);

                                    refreshlayout.finishRefresh();

                                    // Load-more stays on only when total is at least ten. A total
                                    // of 4 marks the list complete right after page 1.
                                    if (total >= 10) {
                                        refreshlayout.setEnableLoadMore(true);
                                    } else {
                                        refreshlayout.finishLoadMoreWithNoMoreData();
                                    }
                                } else {
                                    mCurrentPage++;

                                    mNewsBeans.addAll(newsBeans);

                                    mAdapter.loadData(mNewsBeans);

                                    // With total 30 and last_page 3, loading page 2 keeps
                                    // load-more open. Loading page 3 sets mCurrentPage to 3, so
                                    // the footer reports no more data.
                                    if (total >= 10 && mCurrentPage != newsListBean.last_page) {
                                        refreshlayout.finishLoadMore();
                                    } else {
                                        refreshlayout.finishLoadMoreWithNoMoreData();
                                    }
                                }
                            } else {
                                // An unparsable body, a nonzero code and an exception all show the
                                // same failure toast and end the animation.
                                ToastUtils.ShowToast(NewsActivity.this, getString(R.string.code_str5));
                                if (isRefresh) {
                                    refreshlayout.finishRefresh();
                                } else {
                                    refreshlayout.finishLoadMore();
                                }
                            }
                        } else {
                            ToastUtils.ShowToast(NewsActivity.this, getString(R.string.code_str5));
                            if (isRefresh) {
                                refreshlayout.finishRefresh();
                            } else {
                                refreshlayout.finishLoadMore();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.ShowToast(NewsActivity.this, getString(R.string.code_str5));
                    if (isRefresh) {
                        refreshlayout.finishRefresh();
                    } else {
                        refreshlayout.finishLoadMore();
                    }
                }
            }
        }, map);
    }

    /**
     * 获取轮播
     */
    private void getBanner() {
        // Requests all banner entries; only the token is sent, with no paging.
        HashMap<String, String> map = new HashMap<>();
        map.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);

        OkHttpUtil.postDataAsync(NetApi.GET_BANNER, new OkHttpUtil.ResultCallback<BannerAllBean>() {
            @Override
            public void onError(Request request, Exception e) {
                // The appended "1" makes this text differ from the list's failure toast.
                ToastUtils.ShowToast(NewsActivity.this, getString(R.string.code_str5) + "1");
            }

            @Override
            public void onResponse(final BannerAllBean response) {
                try {
                    if (response != null) {
                        if (response.code == 0) {
                            // Building and starting the banner is posted with runOnUiThread, so
                            // the view work runs on the main thread whichever thread delivers the
                            // callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final ArrayList<BannerBean> bannerBeans = response.data;
                                    if (bannerBeans != null) {
                                        List<String> image = new ArrayList<>();
                                        for (BannerBean bannerBean : bannerBeans) {
                                            // Each slide URL is NetApi.urlImage with the entry's
                                            // cover appended, kept in the order the server
                                            // returned.
                                            image.add(NetApi.urlImage + bannerBean.cover);
                                        }
                                        mBanner.isAutoPlay(true);
                                        // Slides advance every 3000 ms while auto-play is on.
                                        mBanner.setDelayTime(3000);
                                        mBanner.setImages(image).setImageLoader(new GlideImageLoader()).start();
                                        mBanner.setOnBannerListener(new OnBannerListener() {
                                            @Override
                                            public void OnBannerClick(int position) {
                                                // position indexes bannerBeans directly because the
                                                // image list was built from it in the same order.
                                                if (bannerBeans.size() > 0) {
                                                    // Only id and name are copied, and these are what
                                                    // the detail screen reads to set its title and fetch
                                                    // the article.
                                                    NewsBean newsBean = new NewsBean();
                                                    newsBean.id = bannerBeans.get(position).id;
                                                    newsBean.name = bannerBeans.get(position).name;
                                                    Intent intent = new Intent(mContext, NewsDetailsActivity.class);
                                                    intent.putExtra("data", newsBean);
                                                    mContext.startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.ShowToast(NewsActivity.this, getString(R.string.code_str5) + "1");
                }
            }
        }, map);
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }
}
