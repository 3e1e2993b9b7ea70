/*
 * Declares the HTTP operations over OkHttp: synchronous GET, POST and multipart upload that each
 * return a String, a file download that reports progress through a listener, and cancellation by
 * tag. Overloads of one operation add an optional proxy address and then connect and socket
 * timeouts, so the widest overload carries every setting.
 */
package com.sytevel.orienteering.libnet;

import java.io.File;
import java.net.SocketAddress;
import java.util.Map;

import okhttp3.OkHttpClient;

public interface IOkHttpUtil {
    OkHttpClient getClient();

    OkHttpClient adapterClient(SocketAddress address, int connectTimeout, int socketTimeout);

    void cancel(String tag);

    void cancelAll();

    String getSync(String url);

    String getSync(String url, Map<String, String> params, String tag);

    String getSync(String url, Map<String, String> params, String tag, SocketAddress address);

    String getSync(String url, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout);

    String postSync(String url, Map<String, String> header, Map<String, String> params, String tag);

    String postSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address);

    String postSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout);

    String multiSync(final String url, final Map<String, String> header, final Map<String, String> params, String tag, final File file, final String fileKey, SocketAddress address, int connectTimeout, int socketTimeout);

    /**
     * Returns void, so progress reaches the caller only through the listener argument.
     */
    void download(String url, Map<String, String> params, final File file, OkHttpUtils.ProgressListener listener, String tag);
}
