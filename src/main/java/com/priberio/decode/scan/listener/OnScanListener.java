package com.priberio.decode.scan.listener;

import com.priberio.decode.scan.result.ScanResult;

/**
 * 扫码结果回调（主线程）
 */
public interface OnScanListener {

    /** 扫码模式 0、1 的结果 */
    void onScanPriberio(ScanResult result);

    /** 扫码模式 2（二维码/条形码）的结果 */
    void onScanQr(ScanResult result);

    /** 出错，result.state 为错误码 */
    void onError(ScanResult result);
}
