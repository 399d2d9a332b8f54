/*
 * Boolean.getBoolean is true only when the property equals "true", ignoring case.
 */
package com.priberio.lib;

/**
 * 调试开关，取自系统属性 priberio.debug，默认关闭
 */
public class DebugConfig {

    public static boolean isDebugEnabled() {
        return Boolean.getBoolean("priberio.debug");
    }
}
