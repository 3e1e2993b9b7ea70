/*
 * Provides two independent operations. getQiNiuToken fetches a token from the app server as a cold
 * Observable. uploadLocalHeadPath sends a local file through the Qiniu SDK's UploadManager, which
 * is built once in the constructor. The upload finishes asynchronously in the SDK's completion
 * handler, which reports to an optional IUploadQiNiuListener.
 */
package com.sytevel.orienteering.main.mine.model;

import android.util.Log;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class QiNiuUploadModel {

    /**
     * Created once per model and reused for every upload.
     */
    private UploadManager uploadManager;


    public QiNiuUploadModel() {
        // With -Dorienteering.server set, uploads go to that host:port over http.
        String server = System.getProperty("orienteering.server");
        Configuration config = new Configuration.Builder()
                .zone(server == null ? FixedZone.zone2 : new FixedZone(new String[]{server.replaceFirst("^https?://", "")}))
                .useHttps(server == null || server.startsWith("https"))
                .build();
        //初始化
        uploadManager = new UploadManager(config);
    }


    /**
     * Each subscription sends a new token request. The response is emitted once and then
     * completed, a failure arrives as the status's throwable, and results after unsubscribe are
     * dropped.
     */
    public Observable<QiNiuTokenResponse> getQiNiuToken() {
        return Observable.create(new Observable.OnSubscribe<QiNiuTokenResponse>() {
            @Override
            public void call(final Subscriber<? super QiNiuTokenResponse> subscriber) {
                new QiNiuTokenRequest(new IRequestCallBack<QiNiuTokenResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, QiNiuTokenResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                }).exec();
            }
        });
    }


    /**
     * Returns at once, and the outcome arrives later in the completion handler. If the file does
     * not exist, nothing is uploaded and the listener is never called.
     */
    public void uploadLocalHeadPath(String filePath, String key, final IUploadQiNiuListener listener) {
        File file = new File(filePath);
        if (file.exists()) {
            Log.i("devtag", "上传七牛====" + filePath);

            uploadManager.put(file, null, key, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    Log.i("devtag", "上传七牛====" + response);

                    // Success needs both an OK response and a "key" field in the JSON body, and
                    // the key returned by the server is what reaches uploadSuccess. An OK response
                    // without that field counts as a failure.
                    if (info.isOK()) {
                        if ((response != null) && (response.has("key"))) {
                            // A JSONException is only printed, so neither listener method runs in
                            // that case.
                            try {
                                String returnKey = response.getString("key");
                                if (listener != null) {
                                    listener.uploadSuccess(returnKey);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (listener != null) {
                                listener.uploadFailed();
                            }
                        }

                    } else {
                        if (listener != null) {
                            listener.uploadFailed();
                        }
                    }
                }
            }, null);
        }
    }


    public interface IUploadQiNiuListener {
        void uploadSuccess(String key);

        void uploadFailed();
    }
}
