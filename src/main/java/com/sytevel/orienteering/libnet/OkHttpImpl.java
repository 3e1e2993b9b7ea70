/*
 * Adapts the static OkHttpUtils helpers to the IOkHttpUtil interface so that callers can depend on
 * an instance. Each method forwards its arguments unchanged to the OkHttpUtils method of the same
 * name and returns its result. The class holds no state of its own, so all instances share
 * whatever client and state OkHttpUtils keeps.
 */
package com.sytevel.orienteering.libnet;

import java.io.File;
import java.net.SocketAddress;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkHttpImpl implements IOkHttpUtil {
    @Override
    public OkHttpClient getClient() {
        // No client is created here; the one returned is whatever OkHttpUtils.getClient supplies.
        return OkHttpUtils.getClient();
    }

    @Override
    public OkHttpClient adapterClient(SocketAddress address, int connectTimeout, int socketTimeout) {
        return OkHttpUtils.adapterClient(address, connectTimeout, socketTimeout);
    }

    @Override
    public void cancel(String tag) {
        OkHttpUtils.cancel(tag);
    }

    @Override
    public void cancelAll() {
        OkHttpUtils.cancelAll();
    }

    @Override
    public String getSync(String url) {
        return OkHttpUtils.getSync(url);
    }

    @Override
    public String getSync(String url, Map<String, String> params, String tag) {
        return OkHttpUtils.getSync(url, params, tag);
    }

    @Override
    public String getSync(String url, Map<String, String> params, String tag, SocketAddress address) {
        return OkHttpUtils.getSync(url, params, tag, address);
    }

    @Override
    public String getSync(String url, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout) {
        // This is the widest GET overload; the narrower ones pass fewer arguments straight through
        // instead of filling in defaults here, so any defaults come from OkHttpUtils.
        return OkHttpUtils.getSync(url, params, tag, address, connectTimeout, socketTimeout);
    }

    @Override
    public String postSync(String url, Map<String, String> header, Map<String, String> params, String tag) {
        return OkHttpUtils.postSync(url, header, params, tag);
    }

    @Override
    public String postSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address) {
        return OkHttpUtils.postSync(url, header, params, tag, address);
    }

    @Override
    public String postSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout) {
        return OkHttpUtils.postSync(url, header, params, tag, address, connectTimeout, socketTimeout);
    }

    @Override
    public String multiSync(String url, Map<String, String> header, Map<String, String> params, String tag, File file, String fileKey, SocketAddress address, int connectTimeout, int socketTimeout) {
        // Arguments keep their order, with file and fileKey before the proxy and timeouts, to
        // match the OkHttpUtils signature.
        return OkHttpUtils.multiSync(url, header, params, tag, file, fileKey, address, connectTimeout, socketTimeout);
    }

    @Override
    public void download(String url, Map<String, String> params, File file, OkHttpUtils.ProgressListener listener, String tag) {
        // Returns nothing; the whole download is handed to OkHttpUtils, and progress goes to the
        // listener.
        OkHttpUtils.download(url, params, file, listener, tag);
    }
}
