/*
 * Screen for editing the user's nickname, mobile number and address and posting them to the
 * server. onContentAdded prefills the fields from a WxUserInfoBean passed as the "data" intent
 * extra, reads the user id from shared preferences, and wires the save button to updateUserInfo.
 * That method validates the fields, builds a form map and posts it asynchronously. On a zero
 * result code it broadcasts an update action and closes the screen; otherwise it shows an error
 * toast and stays open.
 */
package com.dornevex.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.bean.RetListBean;
import com.dornevex.app.bean.WxUserInfoBean;
import com.dornevex.app.network.NetApi;
import com.dornevex.app.network.OkHttpUtil;
import com.dornevex.app.util.SharedPreferencesUtil;
import com.dornevex.app.util.ToastUtils;

import java.util.HashMap;

import okhttp3.Request;

public class UserInfoActivity extends BaseActivity {
    private EditText edt_name;
    private EditText edt_phone;
    private EditText edt_addr;
    private TextView tv_save;

    private WxUserInfoBean mWxUserInfoBean;
    /**
     * Read from shared preferences in onContentAdded and sent as the user_id form field.
     */
    private int user_id;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activit_userinfo_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        setTitle(R.string.code_str11);
        // May be null when the extra is absent; the prefill below is then skipped and the fields
        // start empty.
        mWxUserInfoBean = (WxUserInfoBean) getIntent().getSerializableExtra("data");
        user_id = SharedPreferencesUtil.getInt(this, "user_id");
        edt_name = findViewById(R.id.edt_name);
        edt_phone = findViewById(R.id.edt_phone);
        edt_addr = findViewById(R.id.edt_addr);
        tv_save = findViewById(R.id.tv_save);
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserInfo();
            }
        });
        if (mWxUserInfoBean != null) {
            edt_name.setText(mWxUserInfoBean.nickname);
            edt_phone.setText(mWxUserInfoBean.mobile);
            edt_addr.setText(mWxUserInfoBean.addr);
        }
    }

    /**
     * Fields are trimmed, so input of only spaces counts as empty. They are checked as name, then
     * phone, then address, and the first empty one shows its own prompt toast and returns without
     * sending anything.
     */
    private void updateUserInfo() {
        String name = edt_name.getText().toString().trim();
        String phone = edt_phone.getText().toString().trim();
        String addr = edt_addr.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.ShowToast(this, "请填写昵称");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.ShowToast(this, "请填写手机号码");
            return;
        }
        if (TextUtils.isEmpty(addr)) {
            ToastUtils.ShowToast(this, "请填写地址");
            return;
        }
        // The form holds the fixed access token pair from NetApi plus the user id and the three
        // edited values.
        HashMap<String, String> params = new HashMap<>();
        params.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);
        params.put("user_id", String.valueOf(user_id));
        params.put("nickname", name);
        params.put("mobile", phone);
        params.put("addr", addr);
        OkHttpUtil.postDataAsync(NetApi.UPDATE_USER_INFO, new OkHttpUtil.ResultCallback<RetListBean>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network failure the generic error string is shown and the screen stays
                // open, so the user can tap save again.
                ToastUtils.ShowToast(UserInfoActivity.this, getString(R.string.code_str5));
            }

            @Override
            public void onResponse(RetListBean response) {
                // Only a non-null response with code 0 counts as success; a null response or any
                // other code shows the same toast as a network failure.
                if (response != null && response.code == 0) {
                    ToastUtils.ShowToast(UserInfoActivity.this, getString(R.string.code_str12));
                    Intent intent = new Intent();
                    // Sent before finish so that any receiver registered for this action hears
                    // that the profile was saved.
                    intent.setAction("com.dornevex.app.updateuserinfo.action");
                    sendBroadcast(intent);
                    finish();
                } else {
                    ToastUtils.ShowToast(UserInfoActivity.this, getString(R.string.code_str5));
                }
            }
        }, params);
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }
}
