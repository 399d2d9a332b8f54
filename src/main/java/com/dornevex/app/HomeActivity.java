/*
 * Runs a camera code scanner, rotates prompt texts fetched from the server, and can open a web
 * page when a total timer runs out. onContentAdded binds the views and then calls
 * initPriberioScan. That checks permissions, then configures the scan manager with cached
 * location, app info and phone info, and starts location. onResume starts scanning and onPause
 * stops it. A scanned code is turned into request parameters and posted to the server, and the
 * reply's msg is opened as a web page; plain QR results go to a detail screen. Two handlers share
 * mData: mHandler cycles the prompts, and mTotalHandler fires once after sumtime seconds, only in
 * mode SCAN_MODE_PRIBERIO_SYMSAN.
 */
package com.dornevex.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.utils.SystemUtil;
import com.dornevex.app.activity.HistoryActivity;
import com.dornevex.app.activity.LoginActivity;
import com.dornevex.app.activity.NewsActivity;
import com.dornevex.app.activity.QrRetDetailsActivity;
import com.dornevex.app.baidulocation.CallbackLocationListener;
import com.dornevex.app.baidulocation.LocationManager;
import com.dornevex.app.bean.CodePromptBean;
import com.dornevex.app.bean.Data;
import com.dornevex.app.bean.LocationInfo;
import com.dornevex.app.bean.SweepCodeBean;
import com.dornevex.app.network.NetApi;
import com.dornevex.app.network.OkHttpUtil;
import com.dornevex.app.util.ActivityManager;
import com.dornevex.app.util.CRequest;
import com.dornevex.app.util.NetworkUtil;
import com.dornevex.app.util.SharedPreferencesUtil;
import com.dornevex.app.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * 二维码扫描页面
 */
public class HomeActivity extends BaseActivity implements CallbackLocationListener, View.OnClickListener {

    private TextView txt_prompt, txt_ms, txt_qr;
    private AutoFitTextureView mTextureView;
    private ImageView img_sdt;
    private LinearLayout zx_llty, llyt_lsjl;

    /**
     * Created in initPriberioScan, but configured (init, mode, listener, info) only once the
     * permissions are granted in initPriberioManage.
     */
    private PriberioScanManage mPriberioScanManage;
    /**
     * Position of the next prompt in mData.list. The prompt runnable resets it to 0 when it runs
     * past the end.
     */
    private int index = 0;
    /**
     * mHandler only ever carries runnable (the prompt rotation). mTotalHandler only ever carries
     * mTotalRunnable, so removeCallbacks on it cancels the total timer without touching the
     * prompts.
     */
    private Handler mHandler = new Handler(), mTotalHandler = new Handler();//数据到达时间间隔及总时间结束控制handler
    private Data mData;//获取过度数据
    private boolean sdtOpen = false;//闪电按钮开关
    /**
     * 扫描模式
     * SCAN_MODE_PRIBERIO_SYMSAN = 0;
     * SCAN_MODE_PRIBERIO = 1;
     * SCAN_MODE_QR = 2;
     */
    private int mScanMode = PriberioScanManage.SCAN_MODE_PRIBERIO_SYMSAN;
    /**
     * Matched in onRequestPermissionsResult so that only this request sets up the scanner.
     */
    private static final int REQUEST_STATE_PERMISSION = 1;
    /**
     * onRequestPermissionsResult checks only the first two results, so CAMERA and READ_PHONE_STATE
     * must stay in the first two places.
     */
    private String[] mPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected View getContentView() {
        return inflate(R.layout.activity_camera);
    }

    @Override
    protected void onContentAdded() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        needHeader(false);
        // Registers this activity as the location callback before initPriberioScan can start
        // location. onDestroy clears it again.
        LocationManager.getInstance(getApplicationContext()).setCallbackLocationListener(this);
        txt_prompt = findViewById(R.id.txt_prompt);
        txt_ms = findViewById(R.id.txt_ms);
        txt_qr = findViewById(R.id.txt_qr);
        img_sdt = findViewById(R.id.img_sdt);
        zx_llty = findViewById(R.id.zx_llty);
        llyt_lsjl = findViewById(R.id.llyt_lsjl);
        img_sdt.setOnClickListener(this);
        txt_ms.setOnClickListener(this);
        txt_qr.setOnClickListener(this);
        zx_llty.setOnClickListener(this);
        llyt_lsjl.setOnClickListener(this);
        // The scan manager must exist before initdata, whose timers and later scan callbacks use
        // it.
        initPriberioScan();
        initdata();

    }


    /**
     * 获取过渡数据
     */
    private void initdata() {
        // The access token is the only POST parameter for the prompt request.
        HashMap<String, String> stringHashMap = new HashMap<>();
        //添加token
        stringHashMap.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);
        // A failed request is ignored, so mData stays null and no prompt or total timer is ever
        // started.
        OkHttpUtil.postDataAsync(NetApi.GET_PROMPT, new OkHttpUtil.ResultCallback<CodePromptBean>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(CodePromptBean response) {
                if (response != null) {
                    try {
                        //GSON解析
                        Gson mGson = new Gson();
                        // The reply's msg field is itself a JSON string, parsed here into Data. A
                        // parse exception goes to the catch and leaves mData unchanged, so no
                        // timers start.
                        mData = mGson.fromJson(response.msg, Data.class);

                        // The first prompt is shown at once and index moves to 1, so the runnable
                        // continues with the second. For example, with time = 3, list[1] appears
                        // after 3 seconds.
                        if (mData != null && mData.list.size() > 0) {
                            index = 0;
                            txt_prompt.setText(mData.list.get(index));
                            //开启定时任务
                            index++;
                            mHandler.postDelayed(runnable, mData.time * 1000);
                            // The total timer is started only in mode 0. In QR mode it is started
                            // later, when the user switches back with txt_ms.
                            if (mScanMode == PriberioScanManage.SCAN_MODE_PRIBERIO_SYMSAN) {
                                mTotalHandler.postDelayed(mTotalRunnable, mData.sumtime * 1000);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, stringHashMap);
    }

    /**
     * 初始化数字展讯sdk
     */
    private void initPriberioScan() {

        // mTextureView is the preview surface that statScan and setPreviewAssist hand to the scan
        // manager.
        mTextureView = findViewById(R.id.act_preview);
        mPriberioScanManage = new PriberioScanManage();
        // Runtime permissions exist from API 23. Below that they are granted at install time, so
        // the scanner is configured straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测权限
            boolean allGrantDown = checkPermissionAllGranted(mPermissions);
            if (!allGrantDown) {
                //申请权限
                requestPermissions(mPermissions, REQUEST_STATE_PERMISSION);
            } else {// 已经全部授权
                initPriberioManage();
                // 启动定位
                initlocation();
            }
        } else { // 系统版本低于23
            initPriberioManage();
            // 启动定位
            initlocation();
        }
    }

    /**
     * 检测权限
     *
     * @param permissions
     * @return
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Returns false at the first permission not granted. An empty array would return true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化SunTechManage
     */
    private void initPriberioManage() {
        // The scanner is initialised and its mode and listener are set before the location, app
        // and phone details are passed in.
        mPriberioScanManage.init();
        mPriberioScanManage.setScanMode(mScanMode);
        // 1. 注册回调事件监听，在 onDestroy() 触发时进行注销
        mPriberioScanManage.registerScanListener(mOnScanListener);
        //定位
        double longitude = 0, latitude = 0;
        String address = "深圳";
        try {
            // Falls back to the last fix that onLocationSuceess saved. If parsing throws, the
            // catch keeps whatever was parsed before the failure. For example, a bad longitude
            // keeps the parsed latitude, longitude stays 0 and address stays the default.
            latitude = Double.parseDouble(SharedPreferencesUtil.getString(this, "latitude", "0.00"));
            longitude = Double.parseDouble(SharedPreferencesUtil.getString(this, "longitude", "0.00"));
            address = SharedPreferencesUtil.getString(this, "address", "深圳");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These cached values are only a starting point; onLocationSuceess replaces them with a
        // fresh fix.
        mPriberioScanManage.setLocationDetails(longitude, latitude, address);

        // 2. 设置App相关信息。
        mPriberioScanManage.setAppInfo(getAppInfo());
        // 3. 设置手机相关信息。
        mPriberioScanManage.setPhoneInfo(getPhoneInfo());

        /**
         * 开启闪光灯：
         * mPriberioScanManage.switchFlashlight(boolean enable)（开关闪光灯）
         * switchFlashlight(true); 开启
         * switchFlashlight(false);关闭
         */
        mPriberioScanManage.switchFlashlight(true);
    }

    /**
     * 权限申请回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Setup runs only when both the camera and phone-state results are granted. Otherwise no
        // scanner setup or location start happens on this path.
        if (requestCode == REQUEST_STATE_PERMISSION) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // 权限被授权
                    initPriberioManage();
                    // 启动定位
                    initlocation();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning restarts on every resume, because onPause calls stopScan.
        prepareScan();
        if (mData != null && mScanMode == PriberioScanManage.SCAN_MODE_PRIBERIO_SYMSAN) {
            // onPause removes the total timer, so it is restarted on every resume and the full
            // sumtime counts again. Before the prompt data arrives mData is null and nothing is
            // posted; in QR mode it stays cancelled.
            mTotalHandler.removeCallbacks(mTotalRunnable);
            mTotalHandler.postDelayed(mTotalRunnable, mData.sumtime * 1000);
        }
        //恢复默认状态
        img_sdt.setImageResource(R.mipmap.scan_sdt_close);
        // The flashlight is reset to off on every resume, whatever it was before the pause, so the
        // icon and the flash agree again. This also turns off the flash that initPriberioManage
        // switched on.
        sdtOpen = false;
        mPriberioScanManage.switchFlashlight(sdtOpen);
    }

    /**
     * Only forwards to statScan.
     */
    private void prepareScan() {
        statScan();
    }

    private void statScan() {
        // 启动扫描。
        mPriberioScanManage.statScan(this, mTextureView);
    }

    /**
     * 方法获取App 信息
     *
     * @return App 信息
     */
    public AppInfo getAppInfo() {
        AppInfo appinfo = new AppInfo();
        // Language and locale are joined with an underscore into a single lang value.
        String lang = SystemUtil.getSystemtLanguage(mContext) + "_" + SystemUtil.getLocale(mContext);
        appinfo.setLang(lang);
        appinfo.setPackagename(SystemUtil.getPackageName(mContext));
        appinfo.setSunkey(getSDKKey());
        // Sends the fixed user name "-1" rather than the stored user_id.
        appinfo.setUserName("-1");// 设置用户名
        return appinfo;
    }

    /**
     * 方法获取手机信息
     *
     * @method getPhoneInfo
     * @return 手机信息
     */
    public PhoneInfo getPhoneInfo() {
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setImei(SystemUtil.getImei(mContext));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());

        // android系统
        phoneInfo.setOstype("0");

        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneInfo;
    }

    /**
     * 方法获取SDKKey的值
     *
     * @method getSDKKey
     * @return SDKKey
     */
    private String getSDKKey() {
        // The SDK key comes from the SDKManager singleton for this context.
        return SDKManager.getInstance().getSDKKey(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the total timer is cancelled here. The prompt rotation on mHandler keeps running
        // until onDestroy.
        mTotalHandler.removeCallbacks(mTotalRunnable);
        if (mPriberioScanManage != null) {
            mPriberioScanManage.stopScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销监听事件。
        mPriberioScanManage.unRegisterScanListerer(mOnScanListener);
        mHandler.removeCallbacks(runnable);
        mTotalHandler.removeCallbacks(mTotalRunnable);
        // Location is stopped and the listener cleared so that the singleton stops calling into
        // this activity.
        LocationManager.getInstance(getApplicationContext()).stopLocation();
        LocationManager.getInstance(getApplicationContext()).setCallbackLocationListener(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 可设置拉近拉远按钮控制镜头
        ImageView minusBtn = findViewById(R.id.iv_capture);
        // Runs on every focus change, gained or lost, and hands the zoom button and preview to the
        // scan manager each time.
        mPriberioScanManage.setPreviewAssist(minusBtn, mTextureView);
    }

    /**
     * 1.设置manager 回调监听；
     * 2.当扫码成功后返回设置信息；
     * 3.改变扫码机模式切换扫码模式：
     * public void setScanMode(int mode);（SCAN_MODE_PRIBERIO_SYMSAN = 0;
     * SCAN_MODE_PRIBERIO = 1;
     * SCAN_MODE_QR = 2;）
     */
    private OnScanListener mOnScanListener = new OnScanListener() {

        /**
         * 扫码成功返回结果
         */
        @Override
        public void onScanPriberio(ScanResult result) {
            Log.i("tag", "扫量子云码结果" + result.result);//获取到result.result
            // The scanned text is treated as a URL, and CRequest.URLRequest turns its parameters
            // into the map. The token, device IP and user id are then added to the same map before
            // it is posted.
            Map<String, String> map = CRequest.URLRequest(result.result);
            map.put(NetApi.ACCESS_TOKEN_KEY, NetApi.ACCESS_TOKEN_VALUE);
            map.put(NetApi.IP_KEY, NetworkUtil.getIPAddress(HomeActivity.this));
            String pid = map.get(NetApi.PID_KEY);
            if (!TextUtils.isEmpty(pid)) {
                // Strips leading zeros from the pid. For example, "000123" becomes "123", and
                // "000" becomes an empty string.
                String s = pid.replaceFirst("^0*", "");
                map.put(NetApi.PID_KEY, s);
            }
            // Sends "-1" when no user_id is stored, the same value the history button treats as
            // logged out.
            int user_id = SharedPreferencesUtil.getInt(HomeActivity.this, "user_id", -1);
            map.put(NetApi.USER_ID_KEY, String.valueOf(user_id));
            OkHttpUtil.postDataAsync(NetApi.CHECK_NUMBER, new OkHttpUtil.ResultCallback<SweepCodeBean>() {
                @Override
                public void onError(Request request, Exception e) {
                    // decodeReset is called on both the error and success paths so that the
                    // scanner can decode the next code.
                    mPriberioScanManage.decodeReset();
                    ToastUtils.ShowToast(HomeActivity.this, "扫码失败!");
                }

                @Override
                public void onResponse(SweepCodeBean response) {
                    mPriberioScanManage.decodeReset();
                    if (response != null) {
                        Intent intent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
                        intent.putExtra("title", getResources().getString(R.string.code_str1));
                        // The server's msg is opened directly as the web page URL.
                        intent.putExtra("url", response.msg);
                        startActivity(intent);
                    }
                }
            }, map);
        }

        @Override
        public void onScanQr(ScanResult result) {
            //扫描二维码，结果result.result
            mPriberioScanManage.decodeReset();
            Log.i("tag", "扫二维码或条形码结果" + result.result);
            Intent intent = new Intent(getApplicationContext(), QrRetDetailsActivity.class);
            intent.putExtra("data", result.result);
            startActivity(intent);
        }

        @Override
        public void onError(ScanResult result) {
            // Errors are only logged with their state; the decoder is reset so that scanning
            // continues.
            mPriberioScanManage.decodeReset();
            // 扫码失败，记录错误码
            Log.e("tag", "扫码失败状态" + result.state);
        }
    };

    @Override
    public void onLocationSuceess(LocationInfo locationInfo) {
        // Passes the fresh fix to the scanner, then stores it as strings for the next
        // initPriberioManage. Location stops after the first success, so only one fix is taken per
        // start.
        mPriberioScanManage.setLocationDetails(locationInfo.longitude, locationInfo.latitude, locationInfo.address);
        // Stored as strings so the next initPriberioManage can parse them back. Location is stopped
        // after the first success, so only one fix is taken per start.
        SharedPreferencesUtil.setString(this, "latitude", locationInfo.latitude + "");
        SharedPreferencesUtil.setString(this, "longitude", locationInfo.longitude + "");
        SharedPreferencesUtil.setString(this, "address", locationInfo.address + "");
        LocationManager.getInstance(getApplicationContext()).stopLocation();
    }

    @Override
    public void onLocationError(String errInfo) {

    }

    /**
     * Time of the back press that last showed the exit hint. 0 means the first press always shows
     * it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Two back presses within 2000 ms exit the whole app. For example, a press at 0 ms
            // shows the hint and a press at 1500 ms exits, while a press at 2500 ms shows the hint
            // again. Returning true keeps the default back action from finishing only this screen.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.ShowToast(getApplicationContext(), "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                ActivityManager.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化百度定位
     */
    private void initlocation() {
        // Results arrive through onLocationSuceess and onLocationError on this activity.
        LocationManager.getInstance(getApplicationContext()).startLocation();
    }

    /**
     * Shows one prompt and reschedules itself every mData.time seconds. With three items, indices
     * 1 and 2 are shown, then 3 resets to 0. It stops rescheduling if mData becomes null or its
     * list empty.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mData != null && mData.list.size() > 0) {
                if (index < 0 || index >= mData.list.size()) {
                    index = 0;
                }
                txt_prompt.setText(mData.list.get(index));
                index++;
                mHandler.postDelayed(runnable, mData.time * 1000);
            }
        }
    };
    /**
     * Fires once and opens mData.return_url in the web view, under the same title used for scan
     * results. It is cancelled by onPause, by switching to QR mode and by onDestroy.
     */
    private Runnable mTotalRunnable = new Runnable() {
        @Override
        public void run() {
            if (mData != null) {
                Intent intent = new Intent(getApplicationContext(), CommonWebViewActivity.class);
                intent.putExtra("title", getResources().getString(R.string.code_str1));
                intent.putExtra("url", mData.return_url);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_sdt:
                // Flips the stored state and then applies it, so the icon and the flashlight
                // change together.
                if (!sdtOpen) {
                    img_sdt.setImageResource(R.mipmap.scan_sdt_open);
                    sdtOpen = true;
                } else {
                    img_sdt.setImageResource(R.mipmap.scan_sdt_close);
                    sdtOpen = false;
                }
                mPriberioScanManage.switchFlashlight(sdtOpen);
                break;
            case R.id.txt_ms:
                // Acts only when leaving QR mode, and restarts the total timer with the full
                // sumtime. Tapping while already in mode 0 does nothing.
                if (mScanMode == PriberioScanManage.SCAN_MODE_QR) {
                    mScanMode = PriberioScanManage.SCAN_MODE_PRIBERIO_SYMSAN;
                    mPriberioScanManage.setScanMode(mScanMode);
                    txt_ms.setBackgroundResource(R.drawable.shape_left_round_pressed);
                    txt_qr.setBackgroundResource(R.drawable.shape_right_round_normal);
                    if (mData != null) {
                        mTotalHandler.postDelayed(mTotalRunnable, mData.sumtime * 1000);
                    }
                }
                break;
            case R.id.txt_qr:
                // Acts only when leaving mode 0. QR mode has no total timer, so the pending one is
                // cancelled.
                if (mScanMode == PriberioScanManage.SCAN_MODE_PRIBERIO_SYMSAN) {
                    mScanMode = PriberioScanManage.SCAN_MODE_QR;
                    mPriberioScanManage.setScanMode(mScanMode);
                    txt_ms.setBackgroundResource(R.drawable.shape_left_round_normal);
                    txt_qr.setBackgroundResource(R.drawable.shape_right_round_pressed);
                    mTotalHandler.removeCallbacks(mTotalRunnable);
                }

                break;
            case R.id.zx_llty:
                Intent intent = new Intent(this, NewsActivity.class);
                startActivity(intent);
                break;
            case R.id.llyt_lsjl:
                Intent intent1;
                // A user_id of -1 is treated as not logged in, which sends the user to the login
                // screen instead of the history screen.
                int user_id = SharedPreferencesUtil.getInt(this, "user_id");
                if (user_id == -1) {
                    intent1 = new Intent(this, LoginActivity.class);
                } else {
                    intent1 = new Intent(this, HistoryActivity.class);
                }
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        // Enables the immersion bar handling in BaseActivity for this screen.
        return true;
    }
}
