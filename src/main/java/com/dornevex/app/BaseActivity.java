/*
 * Gives every activity one shared shell: a header bar with a back area, a title and right-side
 * text, and a content frame that holds the subclass's own view. onCreate registers the activity
 * with ActivityManager and applies fullscreen or status-bar styling. It then optionally registers
 * with EventBus and binds the header views. Next it asks the subclass for its content view,
 * inserts it and binds ButterKnife, then calls initSubView and finally onContentAdded. onDestroy
 * undoes each registration. Subclasses customize the shell through overridable boolean hooks.
 * Loading-dialog calls are posted to the UI thread, so any thread may make them.
 */
package com.dornevex.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.dornevex.app.util.ActivityManager;
import com.dornevex.app.util.DialogUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 文件描述：基类Activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    protected LinearLayout mBaseLayout;
    protected FrameLayout mBaseContent;
    protected View mHeadLayout;
    protected View mLeftFl;
    protected ImageView mLeftIv;
    protected TextView mTvTitle;
    protected TextView mRightTv;

    protected ImmersionBar mImmersionBar;
    private Dialog mDialogLoading;

    private Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityManager.getInstance().addActivity(this);

        mContext = this;
        // Window features must be requested before any content is set, so fullscreen is applied
        // ahead of setContentView; requesting them afterwards makes Android throw.
        boolean supportFullScreen = supportFullScreen();
        if (supportFullScreen) { //是否支持全屏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The base layout must be set before initView, because initView looks up the header and
        // content views in it.
        setContentView(R.layout.base_activity_base);
        if (!supportFullScreen) {
            // Status-bar styling applies only in non-fullscreen mode, where a status bar is shown.
            setStatusBarStyle();
        }

        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //判断该activity是否需要使用eventbus，填写你自己的实现。
        if (isEventBusAvailable()) {
            // Pairs with the unregister in onDestroy, which checks the same hook.
            EventBus.getDefault().register(this);
        }

        // Order matters: the header fields and loading dialog exist before the subclass builds its
        // content, and ButterKnife binds inside addIntoContent, so bound fields are ready in
        // initSubView and onContentAdded.
        initView();
        addIntoContent(getContentView());
        initSubView();

        onContentAdded();
    }

    protected boolean supportFullScreen() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Non-null only if setStatusBarStyle took the ImmersionBar path.
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }

        if (null != mUnbinder) {
            mUnbinder.unbind();
        }

        //判断该activity是否需要使用eventbus，填写你自己的实现。
        if (isEventBusAvailable()) {
            EventBus.getDefault().unregister(this);
        }

        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    private void initView() {
        // The loading dialog is created once per activity here and only shown or dismissed later.
        mDialogLoading = DialogUtil.showLoadingDialog(this);

        mBaseLayout = findViewById(R.id.base_layout);
        mBaseContent = findViewById(R.id.base_content);
        mHeadLayout = findViewById(R.id.head);
        mLeftFl = findViewById(R.id.left_fl);
        mLeftIv = findViewById(R.id.left_image);
        mTvTitle = findViewById(R.id.middle_title);
        mRightTv = findViewById(R.id.right_text);

        mLeftFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void addIntoContent(View view) {
        if (null != view) {
            // When attachMergeLayout returns true the view is not added here, so the subclass must
            // already have attached it, for example with inflate(layoutRes, mBaseContent).
            if (!attachMergeLayout()) {
                mBaseContent.removeAllViews();
                mBaseContent.addView(view);
            }
            // ButterKnife.bind(this) searches the whole window, so fields in both the header and
            // the content resolve.
            mUnbinder = ButterKnife.bind(this);
        } else {
            // A null content view is only logged: nothing is added, and mUnbinder stays null, so
            // onDestroy skips unbinding.
            try {
                throw new Exception("content view can not be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected View inflate(int layoutRes) {
        // With a null root, the layout params on the inflated root element are dropped, and the
        // view gets default params when it is added to mBaseContent.
        return LayoutInflater.from(this).inflate(layoutRes, null);
    }

    protected View inflate(int layoutRes, ViewGroup root) {
        // With a non-null root, the inflated layout is attached to it and root itself is returned.
        return LayoutInflater.from(this).inflate(layoutRes, root);
    }

    protected final void needHeader(boolean need) {
        if (need) {
            mHeadLayout.setVisibility(View.VISIBLE);
        } else {
            mHeadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setTitle(int resId) {
        // A non-positive id means no title: it hides the title but keeps its space, because the
        // view is INVISIBLE rather than GONE.
        if (resId > 0) {
            final CharSequence title = getResources().getText(resId);
            setTitle(title);
        } else {
            mTvTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title hides the title text the same way as resId <= 0.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.INVISIBLE);
        }
    }

    public void setBackVisibility(int visibility) {
        mLeftFl.setVisibility(visibility);
    }

    protected void setStatusBarStyle() {
        // Without ImmersionBar, only API 23+ can switch the status bar to dark icons, and older
        // versions keep the default. With ImmersionBar, the library sets dark font and a black
        // navigation bar, and the instance is destroyed in onDestroy.
        if (!isImmersionBarEnabled()) {
            //设置状态栏黑色字体,6.0以下无法实现黑色字体
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setSystemUiVisibility replaces all existing system-UI flags with this single
                // flag.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            return;
        }

        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).navigationBarColor(R.color.black).init();
    }

    protected int getStatusBarColor() {
        // Context.getColor exists only from API 23, so older versions fall back to
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getColor(getStatusBarColorResId());
        } else {
            return getResources().getColor(getStatusBarColorResId());
        }
    }

    public void showLoadingDialog() {
        try {
            // Skips the call when the activity is finishing, the dialog is missing, or the dialog
            // is already showing; the show itself runs on the UI thread, immediately if the caller
            // is already on it.
            if (isFinishing() || null == mDialogLoading || mDialogLoading.isShowing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDialogLoading.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoadingDialog() {
        try {
            // Mirror of showLoadingDialog: it only posts a dismiss when the dialog is showing and
            // the activity is not finishing.
            if (isFinishing() || null == mDialogLoading || !mDialogLoading.isShowing()) {
                return;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDialogLoading.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setRightText(int resourceId) {
        // A non-positive id changes nothing; this method never hides the right text.
        if (resourceId > 0) {
            mRightTv.setVisibility(View.VISIBLE);
            mRightTv.setText(resourceId);
        }
    }

    protected void setRightTextOnClickListener(View.OnClickListener onClickListener) {
        mRightTv.setOnClickListener(onClickListener);
    }

    protected int getStatusBarColorResId() {
        return R.color.white;
    }

    protected boolean isImmersionBarEnabled() {
        return false;
    }

    /**
     * 为true时不将内容view添加到mBaseContent
     */
    protected boolean attachMergeLayout() {
        return false;
    }

    /**
     * Must return the same value for the whole life of the instance, because onCreate and
     * onDestroy both consult it.
     */
    protected boolean isEventBusAvailable() {
        return false;
    }

    /**
     * Called once from onCreate after the header views are bound; returning null leaves the
     * content frame as it was.
     */
    protected abstract View getContentView();

    /**
     * Last step of onCreate, after the content is inserted and ButterKnife fields are bound.
     */
    protected abstract void onContentAdded();

    /**
     * Runs after binding and before onContentAdded; empty by default.
     */
    protected void initSubView() {
    }
}
