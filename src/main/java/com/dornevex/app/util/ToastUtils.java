/*
 * Shows a short toast with the given text.
 */
package com.dornevex.app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void ShowToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
