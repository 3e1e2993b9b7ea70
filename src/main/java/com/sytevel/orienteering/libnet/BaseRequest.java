package com.sytevel.orienteering.libnet;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Root of all requests: holds the response class, the callback and the header and parameter
 * maps, and logs requests and responses when DEBUG is set.
 */
public abstract class BaseRequest<T> {

    /** 是否打印请求日志 */
    public static boolean DEBUG = false;

    private static final String TAG = "BaseRequest";

    protected final Class<T> clz;
    protected final IRequestCallBack<T> callBack;
    protected final Map<String, String> headers = new HashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    public BaseRequest(Class<T> clz, IRequestCallBack<T> callBack) {
        this.clz = clz;
        this.callBack = callBack;
    }

    /**
     * Sends the request and reports the result through the callback.
     */
    public abstract void exec();

    protected void logRequest(String method, String url) {
        if (DEBUG) {
            Log.d(TAG, method + " " + url + " headers=" + headers + " params=" + params);
        }
    }

    protected void logResponse(String url, String body, Throwable throwable) {
        if (DEBUG) {
            if (throwable == null) {
                Log.d(TAG, "response " + url + " : " + body);
            } else {
                Log.w(TAG, "failed " + url + " : " + body, throwable);
            }
        }
    }
}
