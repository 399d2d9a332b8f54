/*
 * Builds title-less dialogs from layout resources that are not dismissed by touching outside. Both
 * factory methods return the dialog without showing it, so the caller must call show(). The
 * loading dialog cannot be cancelled with Back.
 */
package com.dornevex.app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.dornevex.app.R;

/**
 * 加载框与确认框
 */
public class DialogUtil {

    public static Dialog showLoadingDialog(Context context) {
        Dialog dialog = createDialog(context, R.layout.dialog_loading_layout);
        // Back cannot close it, so the caller must dismiss it once the work is done.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog showSureDialog(Context context, final View.OnClickListener sureListener) {
        final Dialog dialog = createDialog(context, R.layout.dialog_sure_layout);
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the caller's listener runs, so the listener may
                // open another dialog without stacking on this one.
                dialog.dismiss();
                sureListener.onClick(v);
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * requestWindowFeature must come before setContentView, or the platform throws.
     */
    private static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
