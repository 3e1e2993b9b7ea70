/*
 * Persists one finished run and uploads it. The returned Observable does all its work when
 * subscribed. It writes the run as a JSON track file, inserts a database row marked as not
 * uploaded, blanks the user's stored run task, then sends the route to the server. The server's
 * reply is copied into the same row, and the subscriber gets the reply on success or the request's
 * error otherwise.
 */
package com.sytevel.orienteering.main.run.run.model;

import android.content.Context;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.Environment;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.utils.EntitiesAdapter;
import com.sytevel.orienteering.utils.FilePathUtil;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class RunModel {

    /**
     * 保存运动轨迹
     */
    public Observable<UploadTrackResponse> saveMotionData(final Context context, final String motionType,
                                                          final String actOrderNo,
                                                          final MotionData motionData) {


        return Observable.create(new Observable.OnSubscribe<UploadTrackResponse>() {
            @Override
            public void call(final Subscriber<? super UploadTrackResponse> subscriber) {
                // Special floating values such as NaN or infinity are written out instead of
                // making Gson throw. The same Gson builds both the file text and the upload JSON.
                GsonBuilder builder = new GsonBuilder();
                builder.serializeSpecialFloatingPointValues();
                final Gson gson = builder.create();

                // 把motionData 转换成 TrackInfoResponse 保存到本地
                TrackInfoResponse trackInfoResponse = EntitiesAdapter.adaptToTrackInfo(motionData);

                // 生成保存路径
                File folderDir = FilePathUtil.generateTrackFileDir(context);
                // Without a track folder nothing is written or uploaded. Null is emitted without
                // onCompleted, and RunPresenter treats it as a failed save.
                if (null == folderDir) {
                    if (subscriber != null && !subscriber.isUnsubscribed()) {
                        subscriber.onNext(null);
                    }
                    return;
                }

                // A local random id names both the file and the row, so for motion type "1" the
                // file is "1_" followed by the UUID. A successful upload later replaces the row's
                // id with the server's, while the file name keeps the local one.
                String route_id = UUID.randomUUID().toString();

                File objFile = new File(folderDir, motionType + "_" + route_id);

                // 写入文件
                FileUtils.writeTextFile(gson.toJson(trackInfoResponse), objFile.getAbsolutePath());

                // 写入数据库
                final RouteInfoEntity entity = new RouteInfoEntity();
                entity.setRun_type(motionType);
                entity.setTrack_file_path(objFile.getAbsolutePath());
                entity.setCalorie(motionData.summary.calorie);
                entity.setClimbing((int) motionData.summary.climbing);
                entity.setDistance(motionData.summary.totalDistance);
                entity.setDuration((int) motionData.summary.totalTakeTime);
                entity.setEnd_time(new Date(motionData.runStopTime));
                entity.setStart_time(new Date(motionData.runStartTime));
                entity.setRoute_id(route_id);
                // "0" marks the row as not yet uploaded, and it becomes "1" only in the response
                // callback.
                entity.setHas_upload("0");
                entity.setSession_key(SessionKeeper.getSession(context));

                DBRouteHelper.getsInstance().addRouteInfo(entity);

                // 清除跑步任务
                String userId = SessionKeeper.getSession(context);
                // The task entry is overwritten with an empty string before the upload starts, so
                // it is cleared even if the upload later fails.
                ILibStorageContract.Factory.getSingleInstance()
                        .getSharedPreference(context, "main")
                        .putByUser(userId, "task", "");

                UploadTrackRequest request = new UploadTrackRequest(new IRequestCallBack<UploadTrackResponse>() {

                    @Override
                    public void onResponse(BaseStatus baseStatus, UploadTrackResponse response) {
                        // The row is updated whenever the response carries data, regardless of
                        // baseStatus, using the entity captured above.
                        if (response != null && response.data != null) {
                            // 更新本地的数据
                            entity.setHas_upload("1");
                            entity.setRoute_id(response.data.routeId);
                            entity.setShare_num(response.data.shareNo);
                            entity.setRank(response.data.rank);
                            entity.setScore(response.data.score);
                            entity.setCheck_num(response.data.checkPointNum);
                            entity.setScore_valid(response.data.isScoreValid);
                            DBRouteHelper.getsInstance().updateRouteInfo(entity);
                        }

                        // Only a successful status emits and completes. Any other status passes
                        // its throwable to onError, and the file and its "0" row stay in place.
                        if (!subscriber.isUnsubscribed()) {
                            if (baseStatus.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(baseStatus.getThrowable());
                            }
                        }
                    }
                });

                request.runType = motionType;
                request.actOrderNo = actOrderNo;

                RouteUploadEntity routeUploadEntity = EntitiesAdapter.adaptMotionDataToRouteUploadEntity(motionData);
                // If the JSON conversion fails, the error is emitted and no request is sent.
                try {
                    // The file, the row and the task change are already done at this point, so a
                    // conversion failure leaves them in place and skips only the upload.
                    request.route = new JSONObject(gson.toJson(routeUploadEntity));

                    Lg.d("跑步上传数据包大小：" + routeUploadEntity.getSize());

                    // In debug builds the estimated size is also shown as a toast, posted from
                    // this worker thread.
                    if (Environment.isDebug()) {
                        ToastUtil.toastFromThread("跑步上传数据包大小：" + routeUploadEntity.getSize());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                }

                // Sends the request. The result arrives later in the callback above, which ends
                // the Observable.
                request.exec();
            }
        });
    }
}
