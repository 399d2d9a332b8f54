/*
 * Reads and writes strings and ints in one private preferences file named by NAME. Each call
 * fetches the preferences again through the given context.
 */
package com.dornevex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class SharedPreferencesUtil {

    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to reads straight
        // away.
        sp(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    /**
     * 没有存储时返回-1
     */
    public static int getInt(Context context, String key) {
        // A stored value of -1 cannot be told apart from a missing key.
        return getInt(context, key, -1);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }
}
