/*
 * Displays one news article. The NewsBean passed under "data" supplies the title and the id, the
 * id is posted to the details endpoint, and the returned HTML content is rendered in the WebView.
 * Without that extra, the title stays the default resource and nothing is requested.
 */
package com.dornevex.app.activity;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.bean.NewsBean;
import com.dornevex.app.bean.NewsDetailsBean;
import com.dornevex.app.bean.RetListBean;
import com.dornevex.app.network.NetApi;
import com.dornevex.app.network.OkHttpUtil;
import com.dornevex.app.util.ToastUtils;

import java.util.HashMap;

import okhttp3.Request;

public class NewsDetailsActivity extends BaseActivity {

    private WebView webview;

    private NewsBean mNewsBean;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_news_details_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        setTitle(R.string.code_str4);

        mNewsBean = (NewsBean) getIntent().getSerializableExtra("data");

        webview = findViewById(R.id.webview);

        if(mNewsBean != null){
            // The article's own name replaces the default title set above.
            setTitle(mNewsBean.name);
            initdata(mNewsBean.id);
        }
    }

    /**
     * 获取新闻详情
     */
    private void initdata(int article_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);

        map.put(NetApi.ARTICLE_KEY, String.valueOf(article_id));

        // Network errors leave the WebView blank, with no message.
        OkHttpUtil.postDataAsync(NetApi.GET_NEWS_DETAILS, new OkHttpUtil.ResultCallback<RetListBean>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(RetListBean response) {
                try {
                    if(response != null){
                        Gson gson = new Gson();
                        NewsDetailsBean newsDetailsBean = gson.fromJson(response.data.toString(), NewsDetailsBean.class);
                        if(newsDetailsBean != null){
                            // The HTML is base64-encoded from its UTF-8 bytes, so characters such
                            // as '#' and '%' in the markup need no URL escaping for loadData. The
                            // charset in the MIME type keeps non-ASCII text intact.
                            webview.loadData(Base64.encodeToString(newsDetailsBean.content.getBytes("UTF-8"), Base64.NO_PADDING),
                                    "text/html; charset=UTF-8", "base64");
                        }

                    }
                } catch (Exception e) {
                    // Any parse or encoding failure shows the generic failure toast.
                    e.printStackTrace();
                    ToastUtils.ShowToast(NewsDetailsActivity.this, getString(R.string.code_str5));
                }
            }
        }, map);
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }
}
