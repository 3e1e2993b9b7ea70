package com.sytevel.orienteering.libnet;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketAddress;
import java.util.Map;

/**
 * A request sent through OkHttpUtils. exec() runs synchronously on the caller's thread, so
 * callers run it on a background thread.
 */
public abstract class BaseOkHttpRequest<T> extends BaseRequest<T> {

    /** Response field that receives the raw response body instead of a parsed value. */
    private static final String HIDDEN_BODY = "hiddenBody";

    private static final Gson GSON = new Gson();

    public BaseOkHttpRequest(Class<T> clz, IRequestCallBack<T> callBack) {
        super(clz, callBack);
    }

    /**
     * 设置默认的请求头; subclasses add theirs through addHead/addHeads.
     */
    protected void setDefaultReqHeader() {
    }

    /**
     * @return the proxy to connect through, or null to connect directly
     */
    protected SocketAddress getProxyAddress() {
        return null;
    }

    /** 连接超时，毫秒 */
    protected int getConnectTimeout() {
        return OkHttpUtils.DEFAULT_TIMEOUT;
    }

    /** 读写超时，毫秒 */
    protected int getSocketTimeout() {
        return OkHttpUtils.DEFAULT_TIMEOUT;
    }

    protected abstract String getReqUrl();

    /**
     * @return "GET" or "POST"
     */
    protected abstract String getReqMethod();

    protected void addHead(String key, String value) {
        headers.put(key, value);
    }

    protected void addHeads(Map<String, String> heads) {
        headers.putAll(heads);
    }

    /**
     * Builds the headers and parameters, sends the request, parses the body into the response
     * class and calls the callback once. On failure the status carries the cause and the
     * response is null.
     */
    @Override
    public void exec() {
        String url = getReqUrl();
        String body = null;
        T response = null;
        Throwable throwable = null;
        try {
            setDefaultReqHeader();
            collectParams();
            String method = getReqMethod();
            logRequest(method, url);
            String tag = getClass().getName();
            if ("GET".equalsIgnoreCase(method)) {
                body = OkHttpUtils.getSync(url, headers, params, tag, getProxyAddress(),
                        getConnectTimeout(), getSocketTimeout());
            } else {
                body = OkHttpUtils.postSync(url, headers, params, tag, getProxyAddress(),
                        getConnectTimeout(), getSocketTimeout());
            }
            if (body == null) {
                throw new IOException("网络请求失败");
            }
            response = GSON.fromJson(body, clz);
            if (response == null) {
                throw new IOException("返回内容为空");
            }
            fillHiddenBody(response, body);
        } catch (Exception e) {
            response = null;
            throwable = e;
        }
        logResponse(url, body, throwable);
        callBack.onResponse(new BaseStatus(throwable), response);
    }

    /**
     * Puts every public @RequestParameter field with a value into the parameters: int[] as JSON
     * array text such as [0,1], everything else (String, int, JSONObject, JSONArray) as its text.
     */
    private void collectParams() throws IllegalAccessException {
        for (Field field : getClass().getFields()) {
            if (!field.isAnnotationPresent(RequestParameter.class)) {
                continue;
            }
            Object value = field.get(this);
            if (value == null) {
                continue;
            }
            if (value instanceof int[]) {
                params.put(field.getName(), GSON.toJson(value));
            } else {
                params.put(field.getName(), String.valueOf(value));
            }
        }
    }

    /**
     * Response classes that need the whole reply (e.g. to read a nested JSON string) declare a
     * public String field hiddenBody, which gets the raw body.
     */
    private void fillHiddenBody(T response, String body) throws IllegalAccessException {
        for (Field field : clz.getFields()) {
            if (HIDDEN_BODY.equals(field.getName()) && field.getType() == String.class) {
                field.set(response, body);
            }
        }
    }
}
