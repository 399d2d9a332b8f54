package com.priberio.decode.scan.result;

/**
 * 扫码结果
 */
public class ScanResult {
    /** 码内容 */
    public String result;
    /** 状态：0 成功，其他为错误码 */
    public int state;
}
