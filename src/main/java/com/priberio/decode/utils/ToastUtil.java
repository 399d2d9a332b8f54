/*
 * Reuses one static Toast, so a new message replaces the one on screen instead of queueing behind
 * it.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private static Toast toast;

    public static void show(Context context, String text) {
        // A toast once set to center gravity is replaced rather than reused, so show never appears
        // centered.
        if (toast == null || toast.getGravity() == Gravity.CENTER) {
            // The application context keeps the static toast from holding on to an activity.
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void showCentered(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
