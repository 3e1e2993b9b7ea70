package com.sytevel.orienteering.libtrans.trans;

import android.text.TextUtils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.OkHttpUtils;
import com.sytevel.orienteering.libtrans.TransCallback;
import com.sytevel.orienteering.libtrans.entity.TransNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads node.url into node.localPath. With supportBreakpoint the bytes already in the file are
 * kept and only the rest is asked for with a Range header.
 */
class DownloadTask extends TransTask {
    public DownloadTask(TransNode node, TransCallback callback) {
        this.transNode = node;
        this.transCallback = callback;
    }

    /**
     * Together with synchronized, the Running check keeps a second call from starting another
     * request.
     */
    @Override
    public synchronized void runTask() {
        Lg.d("下载任务开始运行");
        TransNode node = transNode;
        if (node.transStatus == TransNode.TransStatus.Running) {
            Lg.d("下载任务已经在运行了");
            return;
        }
        node.transStatus = TransNode.TransStatus.Running;
        final File file = new File(node.localPath);
        final long start = node.supportBreakpoint && file.isFile() ? file.length() : 0;
        node.completeSize = start;
        node.totalSize = 0;

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(node.url);
            // The node id is the tag, so hangup, pause and cancel can cancel the call through
            // OkHttpUtils.cancel(id).
            builder.tag(node.id);
            builder.headers(Headers.of(node.headers));
            if (start > 0) {
                builder.header("Range", "bytes=" + start + "-");
            }
            OkHttpUtils.getClient().newCall(builder.build()).
                    enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Lg.e("IOException", e);
                            // A cancelled call while the node is Running again belongs to an earlier run
                            if (call.isCanceled() && transNode.transStatus == TransNode.TransStatus.Running) {
                                return;
                            }
                            maybeFailed();
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            Lg.d("download file response: " + response.code());
                            try {
                                save(response, file, start);
                            } catch (IOException e) {
                                // Also reached when the call is cancelled while the body is read.
                                Lg.e("IOException", e);
                                maybeFailed();
                            } finally {
                                response.close();
                            }
                        }
                    });
        } catch (Exception e) {
            Lg.e("Exception", e);
            maybeFailed();
        }
    }

    /**
     * Writes the body into file, appending when the server answered the Range request with 206.
     * A 200 carries the whole file, so the file is written again from its start.
     */
    private void save(Response response, File file, long start) throws IOException {
        // 416: the range starts at the end of the file, so the earlier run already got all of it.
        if (start > 0 && response.code() == 416) {
            transNode.totalSize = start;
            maybeSucceed();
            return;
        }
        if (!response.isSuccessful()) {
            maybeFailed();
            return;
        }
        boolean append = start > 0 && response.code() == 206;
        ResponseBody body = response.body();
        long offset = append ? start : 0;
        long length = body.contentLength();
        transNode.completeSize = offset;
        transNode.totalSize = length >= 0 ? offset + length : 0;

        InputStream is = body.byteStream();
        OutputStream os = new FileOutputStream(file, append);
        try {
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                os.write(buffer, 0, read);
                transNode.completeSize += read;
                // Progress callbacks are skipped when isFast() returns true. Final results from
                // maybeSucceed and maybeFailed always reach the callback.
                if (transCallback != null && !isFast()) {
                    transCallback.onTrans(transNode);
                }
            }
        } finally {
            os.close();
        }
        // Without a Content-Length the size is known only now.
        transNode.totalSize = transNode.completeSize;
        maybeSucceed();
    }

    @Override
    public void hangupTask() {
        // Pending marks a network hangup, as distinct from a user Paused. Only Pending and Failed
        // tasks are restarted when wifi returns.
        transNode.transStatus = TransNode.TransStatus.Pending;
        OkHttpUtils.cancel(transNode.id);
    }

    @Override
    public void pauseTask() {
        transNode.transStatus = TransNode.TransStatus.Paused;
        OkHttpUtils.cancel(transNode.id);
    }

    @Override
    public void cancelTask() {
        transNode.transStatus = TransNode.TransStatus.Canceled;
        OkHttpUtils.cancel(transNode.id);
    }

    private void maybeSucceed() {
        Lg.d("download task maybe succeed");
        // Only Running becomes Succeed. A task paused or cancelled meanwhile keeps that status,
        // yet the callback still fires.
        if (transNode.transStatus == TransNode.TransStatus.Running) {
            transNode.transStatus = TransNode.TransStatus.Succeed;
        }
        if (transCallback != null) {
            transCallback.onTrans(transNode);
        }
    }

    private void maybeFailed() {
        Lg.d("download task maybe failed");
        // A task that was hung up, paused or canceled keeps its status
        if (transNode.transStatus == TransNode.TransStatus.Running) {
            transNode.transStatus = TransNode.TransStatus.Failed;
        }
        if (transCallback != null) {
            transCallback.onTrans(transNode);
        }
    }

    /**
     * A download needs both ends. Whether it may run off Wi-Fi is left to the caller, which starts
     * an OnlyWifi task only on Wi-Fi, and to the manager, which hangs it up when Wi-Fi is lost.
     */
    @Override
    public boolean checkTask() {
        return !TextUtils.isEmpty(transNode.url) && !TextUtils.isEmpty(transNode.localPath);
    }
}
