/*
 * Forwards to android.util.Log at debug, info, warn and error level, only while
 * DebugConfig.isDebugEnabled returns true; otherwise every call is dropped, including errors.
 */
package com.priberio.lib.utils.log;

import android.util.Log;

import com.priberio.lib.DebugConfig;

public class LogUtil {

    public static void debug(String targetClass, String message) {
        if (isDebugEnabled()) {
            Log.d(targetClass, message);
        }
    }

    public static void info(String targetClass, String message) {
        if (isDebugEnabled()) {
            Log.i(targetClass, message);
        }
    }

    public static void warn(String targetClass, String message) {
        if (isDebugEnabled()) {
            Log.w(targetClass, message);
        }
    }

    public static void error(String targetClass, String message) {
        if (isDebugEnabled()) {
            Log.e(targetClass, message);
        }
    }

    private static boolean isDebugEnabled() {
        // Read on every call rather than cached.
        return DebugConfig.isDebugEnabled();
    }


}
