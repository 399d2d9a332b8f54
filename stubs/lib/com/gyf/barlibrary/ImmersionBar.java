/*
 * Stand-in for the ImmersionBar library (com.gyf.barlibrary, not served by any registry):
 * only status-bar dark font and navigation-bar colour, as BaseActivity uses them.
 */
package com.gyf.barlibrary;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

public class ImmersionBar {

    private Activity mActivity;
    private boolean mDarkFont;
    private int mNavigationBarColorRes;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /**
     * 状态栏黑色字体
     */
    public ImmersionBar statusBarDarkFont(boolean darkFont) {
        mDarkFont = darkFont;
        return this;
    }

    /**
     * 导航栏颜色(颜色资源id)
     */
    public ImmersionBar navigationBarColor(int colorRes) {
        mNavigationBarColorRes = colorRes;
        return this;
    }

    /**
     * 应用设置
     */
    public void init() {
        // The library's init also makes the status bar transparent and lets content draw beneath
        // it; this stub only sets the light-status-bar flag and the navigation bar colour.
        Window window = mActivity.getWindow();
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (mDarkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        if (mNavigationBarColorRes != 0) {
            window.setNavigationBarColor(ContextCompat.getColor(mActivity, mNavigationBarColorRes));
        }
    }

    public void destroy() {
        mActivity = null;
    }
}
