/*
 * Holds process-wide network settings as static values: a mutable debug-logging flag, plus fixed
 * proxy and timeout values that BasicRequest reads when configuring its requests.
 */
package com.sytevel.orienteering.libnet;

import java.net.SocketAddress;

/**
 * 配置opu 相关参数，拓展请用OkHttpUtils
 */
public class BasicHttp{

    /** 是否打印日志 */
    private static boolean isDebug = true;

    public static boolean isDebug() {
        return isDebug;
    }

    public static void setDebug(boolean isDebug) {
        BasicHttp.isDebug = isDebug;
    }

    /**
     * 是否需要代理
     *
     * @return null/非null 表示是否需要代理
     */
    public static SocketAddress getPAProxyAddress() {
        // Null means no proxy is used.
        return null;
    }

    public static int getPASocketTimeout() {
        return 30 * 1000;
    }

    /**
     * 代理连接超时
     */
    public static int getPAConnectTimeout() {
        return 30 * 1000;
    }
}
