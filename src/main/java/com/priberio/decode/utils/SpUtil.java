/*
 * Wraps the app's default SharedPreferences in synchronized methods for string and long values. A
 * null context makes writes do nothing and reads return null or 0. A missing key reads as "" or 0,
 * so callers cannot tell it apart from a stored empty string or zero. The key constants join the
 * device brand and model from Constants.PhoneInfo with fixed suffixes.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.priberio.decode.configuration.Constants;

public class SpUtil {

    public static final String imeiKey = Constants.PhoneInfo.brand + "_" + Constants.PhoneInfo.model + "APP_IMEI_KEY";
    public static final String imeiTimeKey = Constants.PhoneInfo.brand + "_" + Constants.PhoneInfo.model + "APP_IMEI_TIME_KEY";
    private static final String boolTimeKey = Constants.PhoneInfo.brand + "_" + Constants.PhoneInfo.model + "BOOL_TIME_KEY";

    public static synchronized void putString2(Context context, String key, String value) {
        if (null == context)
            return;
        // commit writes synchronously, so the caller waits for the disk write.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value).commit();
    }

    public static synchronized String getString2(Context context, String key) {
        if (null == context)
            return null;
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static synchronized void putLong2(Context context, String key, long value) {
        if (null == context)
            return;
         PreferenceManager.getDefaultSharedPreferences(context).edit()
                 .putLong(key, value).commit();
    }

    public static synchronized long getLong2(Context context, String key) {
        if (null == context)
            return 0;
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }
}
