/*
 * Supplies the base URL for requests: getCurrent rereads the server system property on every call
 * and falls back to a local default when it is unset.
 */
package com.priberio.lib.net.environment;

/**
 * 上报服务器环境，地址取自系统属性 priberio.server，默认本机 http://127.0.0.1:8088/
 */
public class NetEnvironment {

    private final String mBaseUrl;

    private NetEnvironment(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public static NetEnvironment getCurrent() {
        return new NetEnvironment(System.getProperty("priberio.server", "http://127.0.0.1:8088/"));
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }
}
