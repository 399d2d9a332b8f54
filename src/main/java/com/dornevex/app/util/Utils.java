/*
 * Small helpers for copying text to the clipboard and turning a seconds timestamp into readable
 * text.
 */
package com.dornevex.app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 复制到剪贴板
     */
    public static void putTextIntoClip(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * @param time 服务器返回的时间，单位秒
     * @return yyyy-MM-dd HH:mm
     */
    public static String getTime(String time) {
        // Multiplies seconds by 1000 to get milliseconds and formats in the device's default time
        // zone. Non-numeric input throws NumberFormatException.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
    }
}
