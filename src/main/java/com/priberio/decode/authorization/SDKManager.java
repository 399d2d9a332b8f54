/*
 * Process-wide holder of SDK state. initialize stores the application context, changeNetState
 * records connectivity, and getSDKKey reads the key from the manifest's application meta-data.
 */
package com.priberio.decode.authorization;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * SDK 全局状态：应用上下文、网络状态，以及 App 在清单中声明的 SDK Key。
 */
public class SDKManager {

    /** <application> 下 meta-data 的名称 */
    private static final String META_SDK_KEY = "PRIBERIO_SDK_KEY";

    private static final SDKManager INSTANCE = new SDKManager();

    private Context mContext;
    private boolean mNetConnected;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        // Keeps only the application context, so no Activity is retained by the singleton.
        mContext = context.getApplicationContext();
    }

    public void changeNetState(boolean connected) {
        mNetConnected = connected;
    }

    /**
     * 读取清单 <application> 中 PRIBERIO_SDK_KEY 的值，未声明时返回 null
     */
    public String getSDKKey(Context context) {
        // GET_META_DATA is needed, or metaData is null even when entries are declared.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // No meta-data block at all means no key.
            if (info.metaData == null) {
                return null;
            }
            // 纯数字的值会被解析成数字，这里统一转成字符串
            Object value = info.metaData.get(META_SDK_KEY);
            // Example: a manifest value of 12345 comes back as an Integer, and String.valueOf
            // turns it into "12345".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
