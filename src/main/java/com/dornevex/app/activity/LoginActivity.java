/*
 * Starts a WeChat authorization request when the login text is tapped, then waits for a broadcast
 * that carries the resulting user_id. When that broadcast brings a valid id, the id is stored in
 * shared preferences, the history screen opens and this screen closes. The receiver is registered
 * with a permission, so only senders holding that permission reach it, and it is unregistered in
 * onDestroy.
 */
package com.dornevex.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.util.SharedPreferencesUtil;
import com.dornevex.app.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView we_chat_tv;

    private IWXAPI mWxApi;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_login_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        setTitle(R.string.code_str8);

        //微信登录
        we_chat_tv = findViewById(R.id.we_chat_tv);
        we_chat_tv.setOnClickListener(this);

        //微信
        mWxApi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",true);
        // The API object is registered with the app id before any request is sent through it.
        mWxApi.registerApp("YOUR_WX_APP_ID");

        //注册微信登录广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dornevex.app.wxlogin.action");
        registerReceiver(wxloginReceiver, filter, "com.dornevex.app.permission.WX_LOGIN", null);

    }

    /**
     * 登录并获取uid广播
     */
    private BroadcastReceiver wxloginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dornevex.app.wxlogin.action")) {
                // -1 is both the default for a missing extra and the signed-out value, so such
                // broadcasts are ignored and this screen stays open.
                int user_id = intent.getIntExtra("user_id", -1);
                if (user_id != -1) {
                    SharedPreferencesUtil.setInt(LoginActivity.this,"user_id",user_id);

                    Intent intent1 = new Intent(LoginActivity.this, HistoryActivity.class);
                    startActivity(intent1);

                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消注册
        unregisterReceiver(wxloginReceiver);
    }


    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.we_chat_tv:
                loginToWeiXin();
                break;
            default:
                break;
        }
    }

    /**
     * 微信请求登录
     */
    private void loginToWeiXin() {
        // Without the client installed, no request is sent and a toast is shown instead.
        if (mWxApi != null && mWxApi.isWXAppInstalled()) {
            // 发送授权登录信息给微信
            SendAuth.Req req = new SendAuth.Req();
            // This method does not wait for a reply; the activity only moves on once
            // wxloginReceiver gets a user_id.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_微信登录";
            mWxApi.sendReq(req);
        } else {
            ToastUtils.ShowToast(getApplicationContext(), getString(R.string.not_install_we_chat));
        }
    }
}
