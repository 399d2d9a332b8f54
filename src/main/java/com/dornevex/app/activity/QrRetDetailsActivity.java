/*
 * Shows the string passed in the "data" extra, and the save button copies that same string to the
 * clipboard and confirms with a toast.
 */
package com.dornevex.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornevex.app.BaseActivity;
import com.dornevex.app.R;
import com.dornevex.app.util.ToastUtils;
import com.dornevex.app.util.Utils;

public class QrRetDetailsActivity extends BaseActivity {

    private TextView txt_qr_content;

    private Button btn_save;

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_qr_ret_layout);
    }

    @Override
    protected void onContentAdded() {
        setStatusBarStyle();
        setTitle(R.string.code_str6);

        txt_qr_content = findViewById(R.id.txt_qr_content);

        // Held in a final local so the click listener copies exactly the text shown; a missing
        // extra leaves it null.
        final String qrContent = getIntent().getStringExtra("data");

        txt_qr_content.setText(qrContent);

        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.putTextIntoClip(getApplicationContext(),qrContent);
                ToastUtils.ShowToast(QrRetDetailsActivity.this,"复制成功");
            }
        });

    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }
}
