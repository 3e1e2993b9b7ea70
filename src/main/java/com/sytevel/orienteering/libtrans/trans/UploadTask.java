/*
 * Runs one file upload as a multipart POST through the shared OkHttp client, tagging the request
 * with the node id that the pause, hangup and cancel methods pass to OkHttpUtils.cancel. runTask()
 * marks the node Running, resets its progress, builds a body from the file part and any
 * postFields, and enqueues the call. The OkHttp callbacks end in maybeSucceed or maybeFailed, and
 * both of these notify the TransCallback. The control methods set Pending, Paused or Canceled
 * before cancelling, and maybeFailed then keeps that status instead of writing Failed.
 */
package com.sytevel.orienteering.libtrans.trans;

import android.text.TextUtils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.OkHttpUtils;
import com.sytevel.orienteering.libtrans.TransCallback;
import com.sytevel.orienteering.libtrans.entity.TransNode;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

class UploadTask extends TransTask {
    public UploadTask(TransNode node, TransCallback callback) {
        this.transNode = node;
        this.transCallback = callback;
    }

    @Override
    public synchronized void runTask() {
        Lg.d("上传任务开始运行");
        TransNode node = transNode;
        // The Running guard stops a second request for the same node. The method is synchronized,
        // but the OkHttp callbacks below run without this lock.
        if (node.transStatus == TransNode.TransStatus.Running) {
            Lg.d("上传任务已经在运行了");
            return;
        }
        node.transStatus = TransNode.TransStatus.Running;
        // Progress is reset before the file check, so a missing file is reported as Failed with 0
        // of 0 bytes.
        node.completeSize = 0;
        node.totalSize = 0;
        File file = new File(node.localPath);
        Request.Builder builder = new Request.Builder();
        builder.url(node.url);
        builder.tag(node.id);
        // A missing path or a directory fails at once: status goes from Running to Failed and the
        // callback fires, with no request sent.
        if (!file.exists() || !file.isFile()) {
            maybeFailed();
            return;
        }

        OkHttpUtils.ProgressListener progressListener = new OkHttpUtils.ProgressListener() {
            @Override
            public void update(long completeBytes, long totalBytes, boolean done) {
                transNode.completeSize = completeBytes;
                transNode.totalSize = totalBytes;
                if (transCallback != null) {
                    // Progress callbacks are skipped while isFast() returns true. The final state
                    // is still always reported by maybeSucceed or maybeFailed.
                    if (!isFast()) {
                        transCallback.onTrans(transNode);
                    }
                }
            }
        };

        String mine = node.mime;
        if (TextUtils.isEmpty(mine)) {
            mine = "application/octet-stream";
        }

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The form field name comes from partName and the filename from the local file's own name.
        // The file body is wrapped in ProgressRequestBody together with progressListener.
        bodyBuilder.addFormDataPart(node.partName, file.getName(),
                new OkHttpUtils.ProgressRequestBody(RequestBody.create(MediaType.parse(mine), file), progressListener));

        // Extra text fields are added after the file part, in the iteration order of postFields.
        if (!node.postFields.isEmpty()) {
            for (Map.Entry<String, String> entry : node.postFields.entrySet()) {
                bodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        builder.post(bodyBuilder.build());

        // builder.headers replaces every header on the request with the entries of node.headers.
        builder.headers(Headers.of(node.headers));

        // An exception thrown while the request is built or enqueued is logged and routed to
        // maybeFailed.
        try {
            Request request = builder.build();
            OkHttpUtils.getClient().newCall(request).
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
                            Lg.d("upload file response: " + response.code());
                            try {
                                // The body is read before the status code is checked, so the
                                // server's text is kept for failed responses too. A read error
                                // leaves whatever transNode.response held before.
                                transNode.response = response.body().string();
                            } catch (IOException e) {
                                Lg.e("Exception", e);
                            }
                            // isSuccessful() means a 2xx code; any other code takes the failure
                            // path.
                            if (response.isSuccessful()) {
                                maybeSucceed();
                            } else {
                                maybeFailed();
                            }
                        }
                    });
        } catch (Exception e) {
            Lg.e("Exception", e);
            maybeFailed();
        }
    }

    @Override
    public void hangupTask() {
        // The status is set before the cancel. When the cancelled call's onFailure runs, it finds
        // Pending, and maybeFailed keeps it, so the wifi-connected handler in TransMrgImpl can
        // rerun an autoActive task.
        transNode.transStatus = TransNode.TransStatus.Pending;
        OkHttpUtils.cancel(transNode.id);
    }

    @Override
    public void pauseTask() {
        // wifiConnected never restarts a Paused task; only start() does. A restart goes through
        // runTask, which resets progress and sends the whole file again.
        transNode.transStatus = TransNode.TransStatus.Paused;
        OkHttpUtils.cancel(transNode.id);
    }

    @Override
    public void cancelTask() {
        transNode.transStatus = TransNode.TransStatus.Canceled;
        OkHttpUtils.cancel(transNode.id);
    }

    private void maybeSucceed() {
        Lg.d("upload task maybe succeed");
        // The status only becomes Succeed from Running. If a response arrives after a pause or
        // cancel, that status stays, but the callback still fires.
        if (transNode.transStatus == TransNode.TransStatus.Running) {
            transNode.transStatus = TransNode.TransStatus.Succeed;
        }
        if (transCallback != null) {
            transCallback.onTrans(transNode);
        }
    }

    private void maybeFailed() {
        Lg.d("upload task maybe failed");
        // A task that was hung up, paused or canceled keeps its status
        if (transNode.transStatus == TransNode.TransStatus.Pending ||
                transNode.transStatus == TransNode.TransStatus.Paused ||
                transNode.transStatus == TransNode.TransStatus.Canceled) {
        } else {
            transNode.transStatus = TransNode.TransStatus.Failed;
        }
        if (transCallback != null) {
            transCallback.onTrans(transNode);
        }
    }

    @Override
    public boolean checkTask() {
        return true;
    }
}
