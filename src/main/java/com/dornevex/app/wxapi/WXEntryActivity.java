/*
 * Completes a WeChat sign-in that was started elsewhere. The SDK hands its result to onResp, which
 * exchanges the returned code for an access token and openid, fetches the user's profile with
 * them, then posts that profile to the app's own login endpoint. Each step is an asynchronous call
 * started from the previous step's success callback, so the steps run strictly in order. Any
 * failure shows a toast and finishes the activity. On success the user id is broadcast within this
 * package.
 */
package com.dornevex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dornevex.app.R;
import com.dornevex.app.bean.UserBean;
import com.dornevex.app.bean.WxTokenBean;
import com.dornevex.app.bean.WxUserInfoBean;
import com.dornevex.app.network.NetApi;
import com.dornevex.app.network.OkHttpUtil;
import com.dornevex.app.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.Request;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onActivityResult and onNewIntent call it directly, so they rely on onCreate
     * having run first.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // The SDK inspects the launching intent and calls back onReq or onResp on this activity;
        // an auth result arrives through onResp.
        api.handleIntent(getIntent(), this);
        Log.e("WXEntryActivity", "wxonCreate: ");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
        Log.e("WXEntryActivity", "wxonActivityResult: ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the newest delivery rather than the intent the activity
        // was first started with.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are only logged as JSON and otherwise ignored.
        String str = JSON.toJSONString(baseReq);
        Log.e("WXEntryActivity", "baseReq:" + str);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only auth responses (COMMAND_SENDAUTH) drive the login chain. A successful or cancelled
        // response of another type breaks without finishing, so the activity stays open; denied
        // and unrecognised codes finish silently with no toast.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp wxResp = (SendAuth.Resp) resp;
                    // A null or empty code leaves nothing to exchange, so it is treated as a
                    // failed login.
                    if (!TextUtils.isEmpty(wxResp.code)) {
                        getAccessToken(wxResp.code);
                    } else {
                        ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                        finish();
                    }
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_cancel));
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            default:
                finish();
                break;
        }
    }

    /**
     * Trades the one-time code for a token pair. Both access_token and openid must be non-empty
     * before getUserInfo runs; a null body or either field missing ends the login.
     */
    private void getAccessToken(String code) {
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("appid", "YOUR_WX_APP_ID");
        queryMap.put("secret", "YOUR_WX_APP_SECRET");
        queryMap.put("code", code);
        queryMap.put("grant_type", "authorization_code");
        OkHttpUtil.postDataAsync("https://api.weixin.qq.com/sns/oauth2/access_token", new OkHttpUtil.ResultCallback<WxTokenBean>() {
                    @Override
                    public void onError(final Request request, final Exception e) {
                        Log.e("WXEntryActivity", "error");
                        ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                        finish();
                    }

                    @Override
                    public void onResponse(final WxTokenBean response) {
                        if (response != null) {
                            if (!TextUtils.isEmpty(response.access_token) && !TextUtils.isEmpty(response.openid)) {
                                getUserInfo(response.access_token, response.openid);
                            } else {
                                ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                                finish();
                            }
                        } else {
                            ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                            finish();
                        }
                    }
                },
                queryMap);
    }

    /**
     * The token and openid from the exchange select whose profile is returned; lang asks for the
     * profile text in that locale.
     */
    private void getUserInfo(String accessToken, String openId) {
        HashMap<String, String> queryMap = new HashMap<>();
        queryMap.put("access_token", accessToken);
        queryMap.put("openid", openId);
        queryMap.put("lang", "zh-CN");
        OkHttpUtil.postDataAsync("https://api.weixin.qq.com/sns/userinfo", new OkHttpUtil.ResultCallback<WxUserInfoBean>() {
                    @Override
                    public void onError(final Request request, final Exception e) {
                        Log.e("WXEntryActivity", "error");
                        ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                        finish();
                    }

                    @Override
                    public void onResponse(final WxUserInfoBean response) {
                        // Only a null body is rejected here; a profile without an openid is caught
                        // at the start of loginWx.
                        if (response != null) {
                            loginWx(response);
                        } else {
                            ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                            finish();
                        }

                    }
                },
                queryMap);
    }

    private void loginWx(WxUserInfoBean wxUserInfoBean) {
        // openid is checked but never sent. The request carries unionid and the profile fields,
        // and this failure shows we_chat_fail rather than login_fail.
        if (TextUtils.isEmpty(wxUserInfoBean.openid)) {
            ToastUtils.ShowToast(getApplicationContext(), getString(R.string.we_chat_fail));
            finish();
            return;
        }
        HashMap<String, String> queryMap = new HashMap<>();
        // The app's own access key from NetApi goes in alongside the profile fields.
        queryMap.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);
        queryMap.put("unionid", wxUserInfoBean.unionid);
        queryMap.put("nickname", wxUserInfoBean.nickname);
        queryMap.put("sex", wxUserInfoBean.sex);
        queryMap.put("province", wxUserInfoBean.province);
        queryMap.put("city", wxUserInfoBean.city);
        queryMap.put("country", wxUserInfoBean.country);
        queryMap.put("headimgurl", wxUserInfoBean.headimgurl);
        OkHttpUtil.postDataAsync(NetApi.WX_LOGIN, new OkHttpUtil.ResultCallback<UserBean>() {
                    @Override
                    public void onError(final Request request, final Exception e) {
                        ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                        finish();
                    }

                    @Override
                    public void onResponse(final UserBean response) {
                        // A code of 0 counts as success, and the user id is taken from msg rather
                        // than from a dedicated field.
                        if (response != null && response.code == 0) {
                            Intent intent = new Intent();
                            intent.setAction("com.dornevex.app.wxlogin.action");
                            // setPackage confines delivery to this app, and the permission passed
                            // to sendBroadcast further limits receivers to those holding WX_LOGIN.
                            intent.setPackage(getPackageName());
                            intent.putExtra("user_id", response.msg);
                            sendBroadcast(intent, "com.dornevex.app.permission.WX_LOGIN");
                            finish();
                        } else {
                            ToastUtils.ShowToast(getApplicationContext(), getString(R.string.login_fail));
                            finish();
                        }
                    }
                },
                queryMap);
    }
}
