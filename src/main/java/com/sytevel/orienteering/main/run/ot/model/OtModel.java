/*
 * Builds RxJava 1 observables for a finished or running orienteering activity, each doing its work
 * only when subscribed. packOtMotionData writes the track as JSON to a new file and stores a
 * RouteInfoEntity marked not uploaded, keyed by a random UUID. uploadMotionData later sends the
 * motion data and, on a response carrying data, overwrites that entity with server values (upload
 * flag, route id, rank, score) through DBRouteHelper.updateRouteInfo, so the entity passed in is
 * expected to be one already stored. getRouteInfoById reads a stored record back, and
 * reachMultiOfflinePoints reports the check points flagged as offline in one batch request.
 */
package com.sytevel.orienteering.main.run.ot.model;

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
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.run.model.RouteUploadEntity;
import com.sytevel.orienteering.main.run.run.model.UploadTrackRequest;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.utils.EntitiesAdapter;
import com.sytevel.orienteering.utils.FilePathUtil;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class OtModel {

    /**
     * 上传定向运动数据
     */
    public Observable<UploadTrackResponse> uploadMotionData(final String motionType,
            final OtListResponse.ActItem actItem, final RouteInfoEntity entity,
            final MotionData motionData) {
        // Each subscription builds and executes a new UploadTrackRequest, so subscribing twice
        // uploads twice.
        return Observable.create(new Observable.OnSubscribe<UploadTrackResponse>() {
            @Override
            public void call(final Subscriber<? super UploadTrackResponse> subscriber) {
                GsonBuilder builder = new GsonBuilder();
                // Lets Gson write NaN and Infinity in the motion data instead of throwing
                // IllegalArgumentException on them.
                builder.serializeSpecialFloatingPointValues();
                final Gson gson = builder.create();
                final UploadTrackRequest req = new UploadTrackRequest(
                        new IRequestCallBack<UploadTrackResponse>() {

                            @Override
                            public void onResponse(BaseStatus baseStatus, UploadTrackResponse res) {
                                // The local record is updated whenever the response has data,
                                // before baseStatus is looked at; a response with data marks the
                                // entity uploaded ("1") and replaces the UUID route id set by
                                // packOtMotionData with the server's routeId.
                                if (res != null && res.data != null) {
                                    entity.setHas_upload("1");
                                    entity.setRoute_id(res.data.routeId);
                                    entity.setShare_num(res.data.shareNo);
                                    entity.setRank(res.data.rank);
                                    entity.setScore(res.data.score);
                                    // The server's checkpoint count overwrites the local count
                                    // that packOtMotionData took from motionData.checkPoints.
                                    entity.setCheck_num(res.data.checkPointNum);
                                    entity.setScore_valid(res.data.isScoreValid);

                                    // Without levelInfo the start type already on the entity is
                                    // kept.
                                    if (actItem.levelInfo != null) {
                                        entity.setOt_start_type(actItem.levelInfo.startType);
                                    }

                                    DBRouteHelper.getsInstance().updateRouteInfo(entity);
                                }

                                // Only the outcome follows baseStatus: success emits res and
                                // completes, otherwise the throwable from baseStatus goes to
                                // onError.
                                if (!subscriber.isUnsubscribed()) {
                                    if (baseStatus.isSuccessful()) {
                                        subscriber.onNext(res);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(baseStatus.getThrowable());
                                    }
                                }
                            }
                        });
                // The request fields are filled after the callback is attached and before exec(),
                // so the callback can only fire for a fully built request.
                req.runType = motionType;
                req.actOrderNo = actItem.actOrderNo;
                // The motion data is converted to a RouteUploadEntity, serialized with the Gson
                // above and re-parsed into the JSONObject assigned to req.route.
                RouteUploadEntity uploadEntity = EntitiesAdapter.adaptMotionDataToRouteUploadEntity(
                        motionData);
                try {
                    // On JSONException, the error is passed to the subscriber and no request is sent.
                    req.route = new JSONObject(gson.toJson(uploadEntity));
                    Lg.d("定向上传数据包大小：" + uploadEntity.getSize());
                    // The size is always logged, but shown as a toast only in debug builds.
                    if (Environment.isDebug()) {
                        ToastUtil.toastFromThread("定向上传数据包大小：" + uploadEntity.getSize());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(e);
                    }
                    return;
                }
                req.exec();
            }
        });
    }

    /**
     * 打包定向运动数据
     */
    public Observable<RouteInfoEntity> packOtMotionData(final Context context,
            final String motionType, final OtListResponse.ActItem item,
            final MotionData motionData) {
        return Observable.create(new Observable.OnSubscribe<RouteInfoEntity>() {
            @Override
            public void call(Subscriber<? super RouteInfoEntity> subscriber) {

                GsonBuilder builder = new GsonBuilder();
                builder.serializeSpecialFloatingPointValues();
                final Gson gson = builder.create();
                // The track is stored as the JSON of a TrackInfoResponse built from the motion
                // data, not of the raw MotionData.
                TrackInfoResponse trackInfoResponse = EntitiesAdapter.adaptToTrackInfo(motionData);

                File dir = FilePathUtil.generateTrackFileDir(context);
                // When no directory can be made, the observable emits null and completes, so
                // subscribers must accept a null entity.
                if (dir == null && (subscriber != null && !subscriber.isUnsubscribed())) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }

                // One UUID serves both as the file-name suffix and as the entity's route id until
                // an upload replaces the id with the server's routeId.
                String uuid = UUID.randomUUID().toString();

                // The file name is the motion type, an underscore and the UUID, so every packed
                // run gets its own file in the track directory.
                File gzip = new File(dir, motionType + "_" + uuid);
                FileUtils.writeTextFile(gson.toJson(trackInfoResponse),
                        gzip.getAbsolutePath());

                RouteInfoEntity routeInfoEntity = new RouteInfoEntity();
                routeInfoEntity.setRun_type(motionType);
                if (item.levelInfo != null) {
                    routeInfoEntity.setOt_start_type(item.levelInfo.startType);
                }
                routeInfoEntity.setTrack_file_path(gzip.getAbsolutePath());
                // Calorie, climbing, distance and duration stay unset when there is no summary;
                // climbing and totalTakeTime are narrowed to int by the casts.
                if (motionData.summary != null) {
                    routeInfoEntity.setCalorie(motionData.summary.calorie);
                    routeInfoEntity.setClimbing((int) motionData.summary.climbing);
                    routeInfoEntity.setDistance(motionData.summary.totalDistance);
                    routeInfoEntity.setDuration((int) motionData.summary.totalTakeTime);
                }

                // runStopTime and runStartTime are treated as epoch milliseconds by Date(long).
                routeInfoEntity.setEnd_time(new Date(motionData.runStopTime));
                routeInfoEntity.setStart_time(new Date(motionData.runStartTime));

                routeInfoEntity.setRoute_id(uuid);
                // "0" marks the record as not uploaded; uploadMotionData sets "1" once the server
                // answers with data.
                routeInfoEntity.setHas_upload("0");
                // The current session is stored with the record, the same key getRouteInfoById
                // later filters by.
                routeInfoEntity.setSession_key(SessionKeeper.getSession(context));
                routeInfoEntity.setGame_name(item.name);
                routeInfoEntity.setAct_id(item.id);

                //活动code
                routeInfoEntity.setReserved0(item.actOrderNo);

                // Without check points the count stays unset; after upload it is replaced by the
                // server's checkPointNum.
                if (motionData.checkPoints != null) {
                    routeInfoEntity.setCheck_num(motionData.checkPoints.size());
                }

                if (item.location != null) {
                    routeInfoEntity.setLoc_desc(item.location.desc);
                }

                if (item.levelInfo != null) {
                    routeInfoEntity.setAct_level_id(item.levelInfo.id);
                    routeInfoEntity.setGroup_name(item.levelInfo.name);
                }

                // The record is inserted before the in-progress task entry is cleared and before
                // it is emitted, so subscribers get an entity already in the database.
                DBRouteHelper.getsInstance().addRouteInfo(routeInfoEntity);

                //移除进行中的任务
                ILibStorageContract.Factory.getSingleInstance()
                        .getSharedPreference(context, "main")
                        .putByUser(SessionKeeper.getSession(context), "task", "");

                // On success the stored entity itself is emitted, carrying the file path and UUID
                // route id that uploadMotionData will need.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(routeInfoEntity);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * 查询定向运动数据
     */
    public Observable<RouteInfoEntity> getRouteInfoById(final String actId,
            final String sessionKey) {
        return Observable.create(new Observable.OnSubscribe<RouteInfoEntity>() {
            @Override
            public void call(Subscriber<? super RouteInfoEntity> subscriber) {

                //定向运动数据库查询
                RouteInfoEntity routeInfoEntity = DBRouteHelper.getsInstance()
                        .getOtRecordByActId(actId, sessionKey);
                // A missing record is reported as onError with "record not found", never as an
                // empty completion.
                if (!subscriber.isUnsubscribed()) {
                    if (routeInfoEntity != null) {
                        subscriber.onNext(routeInfoEntity);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new RuntimeException("record not found"));
                    }
                }
            }
        });
    }

    /**
     * 通知服务端，打卡点抵达状态
     */
    public Observable<ReachCheckPointResponse> reachMultiOfflinePoints(final String actOrderNo,
            final List<MapInfoResponse.CheckPoint> points) {
        return Observable.create(
                new Observable.OnSubscribe<ReachCheckPointResponse>() {
                    @Override
                    public void call(
                            final Subscriber<? super ReachCheckPointResponse> subscriber) {
                        new Gson();
                        StringBuilder sb = new StringBuilder("[");
                        JSONArray array = new JSONArray();
                        try {
                            // Only points with isOffline set are reported; each becomes one JSON
                            // object with answered fixed at 1.
                            for (MapInfoResponse.CheckPoint point : points) {
                                if (point.isOffline) {
                                    JSONObject object = new JSONObject();
                                    object.put("actOrderNo", actOrderNo);
                                    // point.id must be a decimal long string: Long.parseLong
                                    // throws NumberFormatException, which the JSONException catch
                                    // below does not handle.
                                    object.put("pointId", Long.parseLong(point.id));
                                    object.put("positionIndex", point.checkedPosIndex);
                                    object.put("lat", point.location.lat);
                                    object.put("lng", point.location.lng);
                                    object.put("timestamp", point.timestamp);
                                    object.put("answered", 1);
                                    sb.append(object.toString()).append(",");
                                    array.put(object);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsonArray = sb.toString();
                        if (jsonArray.endsWith(",")) {
                            jsonArray = jsonArray.substring(0, jsonArray.length() - 1);
                        }
                        jsonArray += "]";
                        ReachCheckPointOfflineRequest request
                                = new ReachCheckPointOfflineRequest(
                                new IRequestCallBack<ReachCheckPointResponse>() {
                                    @Override
                                    public void onResponse(BaseStatus baseStatus,
                                            ReachCheckPointResponse res) {
                                        // Success emits res and completes; any other status hands
                                        // the throwable from baseStatus to onError.
                                        if (!subscriber.isUnsubscribed()) {
                                            if (baseStatus.isSuccessful()) {
                                                subscriber.onNext(res);
                                                subscriber.onCompleted();
                                            } else {
                                                subscriber.onError(baseStatus.getThrowable());
                                            }
                                        }
                                    }
                                });
                        // The JSONArray is what gets sent; when no point is offline it is empty
                        // and the request is still executed.
                        request.reachCheckPointReqList = array;
                        request.exec();
                    }
                });
    }
}
