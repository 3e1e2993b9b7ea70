/*
 * Sends HTTP requests through OkHttp, blocking the calling thread. Each sync call builds a
 * Request, with a query for GET and a form or multipart body for POST. It derives a per-call
 * client from the one shared CLIENT with its own proxy and timeouts, and returns the 2xx body text
 * or null. Requests carry a tag, so cancel can find them among the shared dispatcher's queued and
 * running calls. download streams a GET body into a file with progress, and ProgressRequestBody
 * reports how much of an upload body has been written.
 */
package com.sytevel.orienteering.libnet;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * HTTP helpers over one shared OkHttpClient. The *Sync methods block the calling thread and
 * return the response body, or null when the call fails or the server answers with a non-2xx
 * code.
 */
public class OkHttpUtils {

    /** 默认超时，毫秒 */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Built once. adapterClient and download both start from it, so every call shares its
     * connection pool and dispatcher. Its 30 s limits apply to calls made with it directly.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Static helpers only; no instances.
     */
    private OkHttpUtils() {
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    /**
     * A client sharing the pool and dispatcher of the shared one, with its own proxy and
     * timeouts (milliseconds). A null address connects directly.
     */
    public static OkHttpClient adapterClient(SocketAddress address, int connectTimeout, int socketTimeout) {
        // newBuilder keeps the shared pool and dispatcher, so a per-call client can reuse pooled
        // connections. For example, arguments 5000 and 10000 give a 5 s connect limit and a 10 s
        // read and write limit.
        return CLIENT.newBuilder()
                .proxy(address == null ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, address))
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Cancels the queued and running calls whose request tag equals tag.
     */
    public static void cancel(String tag) {
        // Queued calls are checked first, then running ones. A cancelled sync call fails with an
        // IOException, which execute turns into null.
        for (Call call : CLIENT.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : CLIENT.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static void cancelAll() {
        // Cancels every call on the shared dispatcher, including those made through clients built
        // by adapterClient.
        CLIENT.dispatcher().cancelAll();
    }

    public static String getSync(String url) {
        // These overloads fill in the missing arguments: no headers, no params, no tag, no proxy
        // and the default timeouts.
        return getSync(url, null, null);
    }

    public static String getSync(String url, Map<String, String> params, String tag) {
        return getSync(url, params, tag, null);
    }

    public static String getSync(String url, Map<String, String> params, String tag, SocketAddress address) {
        return getSync(url, params, tag, address, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    public static String getSync(String url, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout) {
        return getSync(url, null, params, tag, address, connectTimeout, socketTimeout);
    }

    /**
     * GET with params appended to the query.
     */
    public static String getSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout) {
        // The tag is stored on the request so that cancel can match it. HttpUrl.get in queryUrl
        // throws IllegalArgumentException for a malformed url; that is not an IOException, so it
        // reaches the caller.
        Request request = new Request.Builder()
                .url(queryUrl(url, params))
                .headers(headers(header))
                .tag(tag)
                .build();
        return execute(adapterClient(address, connectTimeout, socketTimeout), request);
    }

    public static String postSync(String url, Map<String, String> header, Map<String, String> params, String tag) {
        return postSync(url, header, params, tag, null);
    }

    public static String postSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address) {
        return postSync(url, header, params, tag, address, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
    }

    /**
     * POST with params form-encoded in the body.
     */
    public static String postSync(String url, Map<String, String> header, Map<String, String> params, String tag, SocketAddress address, int connectTimeout, int socketTimeout) {
        // Params become a URL-encoded form in the map's iteration order. A null map sends an empty
        // form, so the request is still a POST.
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder()
                .url(url)
                .headers(headers(header))
                .tag(tag)
                .post(body.build())
                .build();
        return execute(adapterClient(address, connectTimeout, socketTimeout), request);
    }

    /**
     * Multipart POST with params as text parts and file as the part named fileKey.
     */
    public static String multiSync(final String url, final Map<String, String> header, final Map<String, String> params, String tag, final File file, final String fileKey, SocketAddress address, int connectTimeout, int socketTimeout) {
        // FORM makes this a multipart/form-data body, with the text parts first and the file part
        // last.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // The file is read when the body is written, not here. A missing file therefore fails
        // inside execute and gives null.
        body.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder()
                .url(url)
                .headers(headers(header))
                .tag(tag)
                .post(body.build())
                .build();
        return execute(adapterClient(address, connectTimeout, socketTimeout), request);
    }

    /**
     * Downloads url (params appended to the query) into file on the calling thread. Progress,
     * and done once the whole body is written, go to listener; a failed download never reports
     * done.
     */
    public static void download(String url, Map<String, String> params, final File file, ProgressListener listener, String tag) {
        // No headers are added and CLIENT is used directly, so download gets no proxy and the 30 s
        // limits.
        Request request = new Request.Builder()
                .url(queryUrl(url, params))
                .tag(tag)
                .build();
        // try-with-resources closes the response, and with it the body, on every path.
        try (Response response = CLIENT.newCall(request).execute()) {
            // A non-2xx answer returns without touching the file or calling the listener.
            if (!response.isSuccessful()) {
                return;
            }
            ResponseBody body = response.body();
            // This is -1 when the server sends no length, and that -1 is passed on to the listener
            // as the total.
            long total = body.contentLength();
            long complete = 0;
            BufferedSource source = body.source();
            // Okio.sink replaces the file's content. The inner try closes the file before done is
            // reported, so the file is complete once the listener sees done.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                Buffer buffer = sink.buffer();
                long read;
                // Each read moves at most 8 KiB straight into the sink's buffer, and emit pushes
                // it to the file, giving one update per chunk. With full reads, a 20000-byte body
                // reports 8192, 16384 and 20000, then a final report with done true.
                while ((read = source.read(buffer, 8 * 1024)) != -1) {
                    sink.emit();
                    complete += read;
                    listener.update(complete, total, false);
                }
            }
            // Reached only after the loop has ended at -1 and the file has been closed.
            listener.update(complete, total, true);
        } catch (IOException e) {
            // Cancelled or broken: the listener has seen no done.
        }
    }

    /**
     * Appends each entry as an encoded query parameter after any query the url already has.
     */
    private static HttpUrl queryUrl(String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Headers from the map; entries without a value are left out.
     */
    private static Headers headers(Map<String, String> header) {
        // Entries with null values are skipped, because Headers.Builder rejects null values. A
        // null map gives empty headers.
        Headers.Builder builder = new Headers.Builder();
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * @return the body of a 2xx response, else null
     */
    private static String execute(OkHttpClient client, Request request) {
        // Any IOException, whether from a cancel, a timeout or a broken connection, gives null
        // just like a non-2xx answer, so callers cannot tell these cases apart.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            // string() reads the whole body into memory and decodes it with the Content-Type
            // charset, or UTF-8 when none is given.
            return response.body().string();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * completeBytes counts the bytes so far, totalBytes is the content length (-1 when unknown),
     * and done marks the last report.
     */
    public interface ProgressListener {
        void update(long completeBytes, long totalBytes, boolean done);
    }

    /**
     * Wraps a request body and reports to the listener how much of it has been written.
     */
    public static class ProgressRequestBody extends RequestBody {
        /**
         * The delegate supplies the type, the length and the bytes; this wrapper only counts.
         */
        private final RequestBody delegate;
        private final ProgressListener listener;

        public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing. When it is -1, the written count never equals it, so done
            // is never reported.
            final long total = contentLength();
            // Each write that reaches the wrapped sink adds its byteCount and reports it. done
            // turns true when the count reaches the total, for example at byte 20000 of a
            // 20000-byte body.
            Sink counting = new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.update(written, total, written == total);
                }
            };
            // Buffered over the counting sink, so counts arrive in buffered segments rather than
            // per delegate write. The final flush pushes the rest, which produces the last update.
            BufferedSink bufferedSink = Okio.buffer(counting);
            delegate.writeTo(bufferedSink);
            bufferedSink.flush();
        }
    }
}
