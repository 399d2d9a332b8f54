/*
 * Shows the page whose address comes in the launch intent's "url" extra inside a WebView, with the
 * "title" extra as the header title. BaseActivity binds the layout before onContentAdded runs.
 * onContentAdded then starts the load, exposes this activity to page scripts under the name
 * "android", and installs clients that drive the progress bar and turn page alerts into native
 * dialogs. The back key walks the WebView history before it leaves the activity, and onDestroy
 * releases the WebView and both clients.
 */
package com.dornevex.app;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 文件描述：公共的WebView页面
 */
public class CommonWebViewActivity extends BaseActivity {

    WebView mWebView;
    ProgressBar mProgressBar;
    TextView tv_code;
    
    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_common_web_view_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        // A missing or empty title extra hides the header title.
        setTitle(getIntent().getStringExtra("title"));
        //进入web 的url
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
        //设置交互对象
        mWebView.addJavascriptInterface(this, "android");
        //设置WebChromeClient（主要辅助WebView处理Javascript的对话框、网站图标、网站标题、加载进度等）
        mWebView.setWebChromeClient(webChromeClient);
        //设置WebViewClient（主要辅助 WebView处理各种通知、请求事件等）
        mWebView.setWebViewClient(webViewClient);

        //启用支持javascript,若web不是仅作为静态页面显示就需要启用
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);//启用js

        //启用cache
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持缩放
        webSetting.setSupportZoom(true);
        //设置WebView缩放功能有效
        webSetting.setBuiltInZoomControls(true);
        //隐藏缩放控件
        webSetting.setDisplayZoomControls(false);
    }

    //捕获回退按钮做自定义处理，返回响应html中的回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no WebView history left, the key falls through to default handling, which finishes
        // the activity.
        if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            //返回上一个页面
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void getClient(String string) {
        // Only logs the string sent by the page.
        Log.i("WebViewJs", "html调用客户端:" + string);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is destroyed before super.onDestroy, which is where ButterKnife unbinds
            // the fields.
            mWebView.destroy();
            mWebView = null;
        }
        if (webChromeClient != null) {
            webChromeClient = null;
        }
        if (webViewClient != null) {
            webViewClient = null;
        }
        super.onDestroy();
    }

    /**
     * WebViewClient
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            //页面加载完成后隐藏进度条
            if (mProgressBar != null) {
                // The progress bar is shown between onPageStarted and onPageFinished.
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            //在开始加载网页时显示进度条
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            // Keeps the default behaviour, so the WebView follows links itself instead of handing
            // them to another app.
            return super.shouldOverrideUrlLoading(webView, s);
        }
    };
    /**
     * WebChromeClient
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //用原生对话框显示网页alert
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(message)
                    .setPositiveButton("确定", null);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Confirming at once lets the script continue without waiting; the native dialog only
            // informs the user.
            result.confirm();// 直接confirm，结束网页的alert调用
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView webView, int i) {
            if (mProgressBar != null) {
                // WebView reports progress from 0 to 100.
                mProgressBar.setProgress(i);
            }
        }
    };

    @Override
    protected boolean isImmersionBarEnabled() {
        // Keeps BaseActivity's light-status-bar path instead of ImmersionBar.
        return false;
    }
}
