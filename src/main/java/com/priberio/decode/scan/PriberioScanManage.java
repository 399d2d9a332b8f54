/*
 * Drives a scan session on the rear camera. init prepares a ZXing reader with TRY_HARDER. statScan
 * opens the camera, sets continuous focus and torch state, sizes the AutoFitTextureView to the
 * preview, and starts preview once the surface exists. Each preview frame is decoded until one
 * yields text. That text goes to every listener, and decoding then pauses until decodeReset.
 * stopScan releases the camera so statScan can run again. Flash, zoom and mode may change while
 * scanning.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫码管理：打开后置摄像头预览，逐帧用 ZXing 解码，结果按扫码模式回调。
 * 量子云码自身的解码算法不在此处，其内容同样由 ZXing 读出。
 */
@SuppressWarnings("deprecation")
public class PriberioScanManage {

    private static final String TAG = "PriberioScanManage";

    // 扫码模式：0 量子云码+符号，1 量子云码，2 二维码/条形码
    public static final int SCAN_MODE_PRIBERIO_SYMSAN = 0;
    /**
     * Only this value sends results to onScanQr. Any other mode value goes to onScanPriberio.
     */
    public static final int SCAN_MODE_QR = 2;

    /**
     * Written to ScanResult.state: STATE_OK with decoded text, STATE_CAMERA_ERROR when the camera
     * cannot be opened.
     */
    private static final int STATE_OK = 0;
    private static final int STATE_CAMERA_ERROR = -1;

    /**
     * Kept free of duplicates by registerScanListener. Iterated on every result and error.
     */
    private final List<OnScanListener> mListeners = new ArrayList<>();
    /**
     * Null until init, and statScan does nothing while it is null.
     */
    private MultiFormatReader mReader;
    /**
     * Non-null exactly between a successful statScan and stopScan. It also serves as the "already
     * scanning" flag.
     */
    private Camera mCamera;
    // 预览尺寸，打开摄像头时读取一次
    private Camera.Size mPreviewSize;
    /**
     * Read per result, so a change takes effect on the next decoded frame.
     */
    private int mScanMode = SCAN_MODE_PRIBERIO_SYMSAN;
    private boolean mFlashOn = false;
    // 已回调结果、等待 decodeReset 期间不再解码
    private boolean mResultPending = false;

    // 随结果上报的信息
    private double mLongitude, mLatitude;
    private String mAddress;
    private AppInfo mAppInfo;
    private PhoneInfo mPhoneInfo;

    public void init() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for more thorough searching within each frame.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader = new MultiFormatReader();
        mReader.setHints(hints);
    }

    public void setScanMode(int mode) {
        mScanMode = mode;
    }

    public void registerScanListener(OnScanListener listener) {
        // A repeated registration is ignored, so a listener is never called twice per result.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterScanListerer(OnScanListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Stored on this object for later use. Setting it does not affect decoding.
     */
    public void setLocationDetails(double longitude, double latitude, String address) {
        mLongitude = longitude;
        mLatitude = latitude;
        mAddress = address;
    }

    public void setAppInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
    }

    public void setPhoneInfo(PhoneInfo phoneInfo) {
        mPhoneInfo = phoneInfo;
    }

    /**
     * 开关闪光灯，摄像头已打开时立即生效，否则在下次 statScan 时生效
     */
    public void switchFlashlight(boolean enable) {
        mFlashOn = enable;
        if (mCamera != null) {
            applyFlash();
        }
    }

    /**
     * 打开后置摄像头并开始预览、解码。init 之前调用不做任何事。
     * 须在主线程调用，预览帧回调也在主线程。
     */
    public void statScan(Activity activity, AutoFitTextureView textureView) {
        // Returns quietly when init has not run or a camera is already open, so calling it twice
        // does not open the camera twice.
        if (mReader == null || mCamera != null) {
            return;
        }
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is busy or denied. Both cases end in the error branch below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            Log.e(TAG, "camera open failed");
            dispatchError(STATE_CAMERA_ERROR);
            return;
        }
        // 页面固定竖屏
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-picture focus is used only when supported. Otherwise the default focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        // Applied before applyFlash, because applyFlash reads the parameters again and sets them
        // separately.
        mCamera.setParameters(parameters);
        applyFlash();
        // Set before preview starts, so the very first frame is delivered.
        mCamera.setPreviewCallback(mPreviewCallback);

        mPreviewSize = parameters.getPreviewSize();
        // Width and height are swapped because the display is rotated 90°. Example: a 640×480
        // preview gives the view a 480:640 ratio.
        textureView.setAspectRatio(mPreviewSize.height, mPreviewSize.width);
        // When the surface is not ready yet, preview starts from onSurfaceTextureAvailable
        // instead.
        if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    public void stopScan() {
        if (mCamera == null) {
            return;
        }
        // The callback is cleared before stopping and releasing, so no frame reaches a released
        // camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        // Clearing the field allows a later statScan to open the camera again.
        mCamera = null;
    }

    /**
     * 处理完上一个结果后调用，恢复解码
     */
    public void decodeReset() {
        // Lets the next frame that decodes produce a new result.
        mResultPending = false;
    }

    /**
     * 点击 image 逐级放大镜头，到最大后回到 0
     */
    public void setPreviewAssist(ImageView image, AutoFitTextureView textureView) {
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera == null) {
                    return;
                }
                Camera.Parameters parameters = mCamera.getParameters();
                if (!parameters.isZoomSupported()) {
                    return;
                }
                // Example: with maxZoom 30, step is 6, so taps go 0, 6, 12, 18, 24, 30 and then
                // back to 0. With maxZoom 3, max/5 is 0, so step is raised to 1.
                int max = parameters.getMaxZoom();
                int zoom = parameters.getZoom();
                int step = Math.max(1, max / 5);
                // Wraps to 0 only after the maximum is reached. Otherwise it adds a step, capped
                // at max.
                parameters.setZoom(zoom >= max ? 0 : Math.min(zoom + step, max));
                mCamera.setParameters(parameters);
            }
        });
    }

    private void applyFlash() {
        Camera.Parameters parameters = mCamera.getParameters();
        // Torch keeps the light on continuously for preview, rather than firing only at capture.
        parameters.setFlashMode(mFlashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        try {
            mCamera.setParameters(parameters);
        } catch (RuntimeException e) {
            // 无闪光灯的设备会拒绝该参数
            Log.w(TAG, "flash mode not applied", e);
        }
    }

    private void startPreview(SurfaceTexture surface) {
        if (mCamera == null) {
            return;
        }
        try {
            // If attaching the texture fails, the error is logged and preview is still started.
            mCamera.setPreviewTexture(surface);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewTexture failed", e);
        }
        mCamera.startPreview();
    }

    private String decode(byte[] data, int width, int height) {
        // Uses the whole frame with no crop or rotation. The Y plane of the frame is read as
        // grayscale luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState reuses the hints set in init instead of setting them again for every
            // frame.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            // Most frames contain no code. That is the normal case, and it yields null.
            return null;
        } finally {
            // Resets the reader after every attempt, success or not, so no state carries over to
            // the next frame.
            mReader.reset();
        }
    }

    private void dispatchError(int state) {
        ScanResult result = new ScanResult();
        result.state = state;
        for (OnScanListener listener : mListeners) {
            listener.onError(result);
        }
    }

    private final Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Frames are dropped while a result awaits decodeReset.
            if (mResultPending || data == null) {
                return;
            }
            // NV21，Y 平面在前
            if (data.length < mPreviewSize.width * mPreviewSize.height) {
                return;
            }
            String text = decode(data, mPreviewSize.width, mPreviewSize.height);
            if (text == null) {
                return;
            }
            // Set before dispatching, so a listener that calls decodeReset during the callback
            // re-enables decoding straight away.
            mResultPending = true;
            ScanResult result = new ScanResult();
            result.result = text;
            result.state = STATE_OK;
            for (OnScanListener listener : mListeners) {
                // The mode is checked per listener, but every listener receives the same result
                // object.
                if (mScanMode == SCAN_MODE_QR) {
                    listener.onScanQr(result);
                } else {
                    listener.onScanPriberio(result);
                }
            }
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Starts preview for the statScan call that had to wait for the surface.
            startPreview(surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true tells TextureView it may release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };
}
