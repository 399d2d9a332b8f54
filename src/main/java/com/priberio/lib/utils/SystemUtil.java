/*
 * Reads device and locale facts. Language and country both come from the current configuration's
 * locale, while brand, model and OS release come straight from Build. The device id prefers the
 * telephony id and falls back to ANDROID_ID.
 */
package com.priberio.lib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 系统与设备信息
 */
public class SystemUtil {

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /** 系统语言，如 zh */
    public static String getSystemtLanguage(Context context) {
        return locale(context).getLanguage();
    }

    /** 国家/地区，如 CN */
    public static String getLocale(Context context) {
        return locale(context).getCountry();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * IMEI；普通应用在新系统上读取会抛 SecurityException，此时改用 ANDROID_ID
     */
    public static String getImei(Context context) {
        // Three cases end in the ANDROID_ID fallback below: there is no telephony service,
        // getDeviceId throws a SecurityException, or the id is null or empty. Only a non-empty
        // telephony id is returned as it is.
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
