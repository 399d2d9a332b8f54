/*
 * Shows the signed-in user's profile header and a paged list of history records for the user_id
 * kept in shared preferences, and lets the user sign out. Both the profile request and page 1 of
 * the list run at start and again on every pull-to-refresh, while load-more fetches the next page
 * and appends it. mCurrentPage and mHistoryBeans are the state shared between those calls. A
 * broadcast receiver re-fetches the profile whenever the update action is sent. That receiver is
 * registered in onContentAdded and must stay paired with the unregister in onDestroy.
 */
package com.dornevex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.adapter.HistoryRecyclerAdapter;
import com.dornevex.app.bean.HistoryBean;
import com.dornevex.app.bean.HistoryListBean;
import com.dornevex.app.bean.RetListBean;
import com.dornevex.app.bean.WxUserInfoBean;
import com.dornevex.app.glide.GlideCircleTransform;
import com.dornevex.app.network.NetApi;
import com.dornevex.app.network.OkHttpUtil;
import com.dornevex.app.util.DialogUtil;
import com.dornevex.app.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

public class HistoryActivity extends BaseActivity {

    private ImageView header_iv;

    private TextView nick_name_tv;

    private TextView city_tv;

    private TextView phone_tv;

    private SmartRefreshLayout mRefreshLayout;

    /**
     * Number of the last page merged into mHistoryBeans. A refresh resets it to 1, and only a
     * successful load-more reply advances it, so a failed load-more asks for the same page again
     * next time.
     */
    private int mCurrentPage = 1;

    /**
     * Holds every loaded row across pages; the adapter is always handed this whole list, never
     * just the newest page.
     */
    private List<HistoryBean> mHistoryBeans = new ArrayList<>();

    private HistoryRecyclerAdapter mAdapter;

    /**
     * Read once in onContentAdded and sent with both requests; -1 is the value written on
     * sign-out.
     */
    private int user_id;

    /**
     * Stays null until a profile reply parses, and the avatar click does nothing until then.
     */
    private WxUserInfoBean mWxUserInfoBean;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_history_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        setTitle(R.string.code_str9);
        setRightText(R.string.code_str10);

        //注册更新个人信息的广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornevex.app.updateuserinfo.action");
        registerReceiver(updateUserInfoReceiver, filter);

        // The right-hand title text acts as sign-out. Only after the dialog is confirmed is
        // user_id overwritten with -1 and the screen closed, so cancelling leaves the stored login
        // untouched.
        setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showSureDialog(HistoryActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferencesUtil.setInt(HistoryActivity.this,"user_id",-1);
                        finish();
                    }
                }).show();
            }
        });

        //获取个人信息ui
        nick_name_tv = findViewById(R.id.nick_name_tv);

        city_tv = findViewById(R.id.city_tv);

        phone_tv = findViewById(R.id.phone_tv);

        header_iv = findViewById(R.id.header_iv);

        //列表
        RecyclerView recyclerView = findViewById(R.id.content_rv);

        //登录id
        user_id = SharedPreferencesUtil.getInt(this,"user_id");

        mRefreshLayout = findViewById(R.id.refreshLayout);

        // A pull refresh reloads the profile as well as the list, and always asks for page 1 so
        // the list restarts from the top.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                getUserInfo();

                getHistoryList(refreshLayout,true,1);

            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Requests the page after the last one merged, e.g. page 3 when mCurrentPage is 2.
                getHistoryList(refreshlayout,false,mCurrentPage+1);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoryRecyclerAdapter(this);
        recyclerView.setAdapter(mAdapter);

        // The first load passes mRefreshLayout itself, so the same completion calls as a pull
        // refresh close its state and set load-more.
        getUserInfo();

        getHistoryList(mRefreshLayout,true,1);


        //修改个人信息
        header_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor receives the whole profile bean, so the click is ignored until
                // getUserInfo has filled mWxUserInfoBean.
                if(mWxUserInfoBean != null){
                    Intent intent = new Intent(HistoryActivity.this,UserInfoActivity.class);
                    intent.putExtra("data", mWxUserInfoBean);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 更新个人信息广播
     */
    private BroadcastReceiver updateUserInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the profile from the server; nothing is read
            // from the intent's extras.
            if (intent.getAction().equals("com.dornevex.app.updateuserinfo.action")) {
                getUserInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering here balances the registerReceiver in onContentAdded; a receiver still
        // registered after the activity is destroyed is leaked.
        super.onDestroy();
        //取消注册
        unregisterReceiver(updateUserInfoReceiver);
    }

    /**
     * 获取列表
     */
    private void getHistoryList(final RefreshLayout refreshlayout, final boolean isRefresh, final int page){
        // Builds the form: ten rows per page, the requested page and the user. The error, empty
        // and failure branches below each end the refresh or load-more state chosen by isRefresh,
        // because otherwise the layout stays in its loading state.
        HashMap<String,String> map = new HashMap<>();
        map.put(NetApi.ACCESS_TOKEN_KEY,NetApi.ACCESS_TOKEN_VALUE);

        map.put("list_rows", String.valueOf(10));

        map.put("page", String.valueOf(page));
        map.put("user_id", String.valueOf(user_id));

        OkHttpUtil.postDataAsync(NetApi.GET_CODE_HISTORY, new OkHttpUtil.ResultCallback<RetListBean>() {
            @Override
            public void onError(Request request, Exception e) {
                if(isRefresh){
                    refreshlayout.finishRefresh();
                }else{
                    refreshlayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(RetListBean response) {
                try {
                    if (response != null) {
                        if (response.code == 0) {
                            Gson gson = new Gson();
                            // response.data is turned into text and parsed again with Gson into
                            // the paged wrapper that holds data, total and last_page.
                            HistoryListBean historyListBean = gson.fromJson(response.data.toString(), HistoryListBean.class);
                            if (historyListBean != null) {
                                ArrayList<HistoryBean> historyBeans = historyListBean.data;
                                // A page without a data array ends the animation and changes
                                // neither the list nor mCurrentPage.
                                if (historyBeans == null) {
                                    if(isRefresh){
                                        refreshlayout.finishRefresh();
                                    }else{
                                        refreshlayout.finishLoadMore();
                                    }
                                    return;
                                }
                                int total = historyListBean.total;
                                // A refresh replaces the list, while load-more appends to it.
                                if(isRefresh){
                                    mCurrentPage = 1;

                                    mHistoryBeans.clear();
                                    mHistoryBeans.addAll(historyBeans);

                                    mAdapter.loadData(mHistoryBeans);

                                    refreshlayout.finishRefresh();

                                    // Load-more is left available only when the server reports at
                                    // least ten records in all. With a total of 7, everything fits
                                    // on page 1 and the footer shows no more data.
                                    if (total >= 10) {
                                        refreshlayout.setEnableLoadMore(true);
                                    } else {
                                        refreshlayout.finishLoadMoreWithNoMoreData();
                                    }
                                }else{
                                    mCurrentPage++;

                                    mHistoryBeans.addAll(historyBeans);

                                    mAdapter.loadData(mHistoryBeans);

                                    // Worked case with total 25 and last_page 3: loading page 2
                                    // makes mCurrentPage 2, which differs from 3, so loading stays
                                    // open. Loading page 3 makes it 3, and the footer switches to
                                    // no more data.
                                    if(total >= 10 && mCurrentPage != historyListBean.last_page){
                                        refreshlayout.finishLoadMore();
                                    }else{
                                        refreshlayout.finishLoadMoreWithNoMoreData();
                                    }
                                }
                            } else {
                                if(isRefresh){
                                    refreshlayout.finishRefresh();
                                }else{
                                    refreshlayout.finishLoadMore();
                                }
                            }
                        } else {
                            if(isRefresh){
                                refreshlayout.finishRefresh();
                            }else{
                                refreshlayout.finishLoadMore();
                            }
                        }
                    }
                } catch (Exception e) {
                    // A parse failure or other exception ends the animation the same way as a
                    // nonzero code does.
                    e.printStackTrace();
                    if(isRefresh){
                        refreshlayout.finishRefresh();
                    }else{
                        refreshlayout.finishLoadMore();
                    }
                }
            }
        }, map);
    }

    /**
     * 获取个人资料
     */
    private void getUserInfo() {
        // Fetches the profile for user_id. Network errors are ignored, so the header keeps
        // whatever it last showed.
        HashMap<String, String> map = new HashMap<>();
        map.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);

        map.put("user_id", String.valueOf(user_id));

        OkHttpUtil.postDataAsync(NetApi.GET_USER_INFO, new OkHttpUtil.ResultCallback<RetListBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(RetListBean response) {
                try {
                    if (response != null) {
                        if (response.code == 0) {
                            Gson gson = new Gson();
                            WxUserInfoBean userInfoBean = gson.fromJson(response.data.toString(), WxUserInfoBean.class);
                            if (userInfoBean != null) {
                                // Storing the bean here is what lets the avatar click open the
                                // editor.
                                mWxUserInfoBean = userInfoBean;
                                //修改ui
                                nick_name_tv.setText(mWxUserInfoBean.nickname);
                                // After logging the avatar URL, Glide shows a placeholder until
                                // the image arrives and crops it to a circle with
                                // GlideCircleTransform.
                                Log.e("HistoryActivity", "url:" + mWxUserInfoBean.headimgurl);
                                //加载头像等
                                Glide.with(HistoryActivity.this).load(mWxUserInfoBean.headimgurl)
                                        .placeholder(R.mipmap.moremtupian).transform(new GlideCircleTransform(HistoryActivity.this)).into(header_iv);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, map);
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }
}
