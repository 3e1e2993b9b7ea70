/*
 * Gathers a user's run records from the local route database and the remote run-list service,
 * merges them, and uploads recorded tracks. The remote path converts each RunRecord into a
 * RouteInfoEntity and writes routes not yet stored into the database as a side effect. Uploading
 * reads a saved track file, turns it into an upload payload and sends it. On an OK reply it copies
 * the server-assigned fields back into the entity and updates its database row. All database
 * access goes through the DBRouteHelper singleton.
 */
package com.sytevel.orienteering.main.home.records.model;

import android.content.Context;
import android.text.TextUtils;

import com.sytevel.orienteering.commlib.Environment;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.sytevel.orienteering.db.route.DBRouteHelper;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;
import com.sytevel.orienteering.main.home.records.contract.RunRecordRequest;
import com.sytevel.orienteering.main.home.records.contract.RunRecordResponse;
import com.sytevel.orienteering.main.run.run.model.RouteUploadEntity;
import com.sytevel.orienteering.main.run.run.model.UploadTrackRequest;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;
import com.sytevel.orienteering.utils.EntitiesAdapter;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.functions.Func2;

public class RunRecordModel {
    /**
     * Emits exactly one merged list: local records first, then remote records whose route id is
     * not already local. For example, local routes A,B and remote B,C give A,B,C. The remote query
     * is sent with an empty month.
     */
    public Observable<List<RouteInfoEntity>> loadAllRouteInfos(final String runType, final String sessionKey) {
        // Each source falls back to an empty list on error, because zipWith would otherwise fail
        // the whole merge when either side fails.
        return loadLocalRouteInfos(runType, sessionKey).onErrorReturn(new Func1<Throwable, List<RouteInfoEntity>>() {
            @Override
            public List<RouteInfoEntity> call(Throwable throwable) {
                Lg.e("获取本地记录异常", throwable);
                return new ArrayList<>();
            }
        }).zipWith(loadRemoteRouteInfos(runType, "", sessionKey).onErrorReturn(new Func1<Throwable, List<RouteInfoEntity>>() {
            @Override
            public List<RouteInfoEntity> call(Throwable throwable) {
                Lg.e("获取远端记录异常", throwable);
                return new ArrayList<>();
            }
        }), new Func2<List<RouteInfoEntity>, List<RouteInfoEntity>, List<RouteInfoEntity>>() {
            @Override
            public List<RouteInfoEntity> call(List<RouteInfoEntity> res1, List<RouteInfoEntity> res2) {
                Lg.d(String.format("res1.size: %d, res2.size: %d",
                        res1.size(), res2.size()));
                List<RouteInfoEntity> res = new ArrayList<RouteInfoEntity>();
                res.addAll(res1);
                // add remote records whose route id is not already present locally
                for (RouteInfoEntity entity : res2) {
                    boolean replaced = false;
                    // Linear scan per remote record, so the merge costs local size times remote
                    // size comparisons.
                    for (RouteInfoEntity local : res1) {
                        // A null remote route id never matches, though the remote loader already
                        // filters those out.
                        if (entity.getRoute_id() != null && entity.getRoute_id().equals(local.getRoute_id())) {
                            replaced = true;
                            break;
                        }
                    }
                    if (!replaced) {
                        res.add(entity);
                    }
                }
                return res;
            }
        });

    }

    /**
     * The database query runs synchronously on whatever thread subscribes; results are emitted
     * only if the subscriber is still attached.
     */
    private Observable<List<RouteInfoEntity>> loadLocalRouteInfos(final String runType, final String sessionKey) {
        return Observable.create(new Observable.OnSubscribe<List<RouteInfoEntity>>() {
            @Override
            public void call(Subscriber<? super List<RouteInfoEntity>> subscriber) {
                List<RouteInfoEntity> routeInfoEntities = DBRouteHelper.getsInstance().getAllRouteInfoByType(runType, sessionKey);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(routeInfoEntities);
                    subscriber.onCompleted();
                }
            }
        });
    }

    private Observable<List<RouteInfoEntity>> loadRemoteRouteInfos(final String runType, final String month, final String session) {
        // Bridges the callback-based request into an Observable that emits one response and
        // completes.
        return Observable.create(new Observable.OnSubscribe<RunRecordResponse>() {
            @Override
            public void call(final Subscriber<? super RunRecordResponse> subscriber) {
                RunRecordRequest request = new RunRecordRequest(new IRequestCallBack<RunRecordResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, RunRecordResponse response) {
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                // A failed status emits null instead of an error, so the map below
                                // turns it into an empty list and the merge still proceeds.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }
                    }
                });
                request.runType = runType;
                request.month = month;
                request.session = session;
                request.exec();
            }
        }).map(new Func1<RunRecordResponse, List<RouteInfoEntity>>() {
            @Override
            public List<RouteInfoEntity> call(RunRecordResponse response) {
                // A null or not-OK response yields an empty list, and nothing is written to the
                // database.
                if (response != null && response.isOK()) {
                    List<RouteInfoEntity> res = new ArrayList<>();
                    if (response.data != null && response.data.runList != null) {
                        for (RunRecordResponse.RunRecord runRecord : response.data.runList) {
                            // A record without routeId cannot be matched or deduplicated later, so
                            // it is skipped.
                            if (runRecord.routeId != null) {
                                res.add(adaptRouteInfoEntity(runRecord, runType, session));
                            }
                        }
                    }
                    // Persists new routes during the map, so the database write happens on the
                    // thread delivering the network callback, before the merge sees the list.
                    updateLocalRouteInfos(res);
                    return res;
                }
                return new ArrayList<>();
            }
        });
    }

    /**
     * Copies server fields onto a new entity tagged with the caller's run type and session key.
     * Start and end times become Dates built from epoch milliseconds.
     */
    private RouteInfoEntity adaptRouteInfoEntity(RunRecordResponse.RunRecord runRecord, String runType, String sessionKey) {
        RouteInfoEntity res = new RouteInfoEntity();
        res.setSession_key(sessionKey);

        res.setRun_type(runType);
        res.setStart_time(new Date(runRecord.startTime));
        res.setScore(runRecord.score);
        res.setRank(runRecord.rank);
        res.setDistance(runRecord.distance);
        res.setCheck_num(runRecord.checkPointNum);
        res.setHas_upload(runRecord.haveUploadRoute);
        res.setOrder_num(runRecord.actOrderNo);
        res.setRoute_id(runRecord.routeId);
        res.setScore_valid(runRecord.isScoreValid);
        res.setEnd_time(new Date(runRecord.finishTime));
        res.setDuration(runRecord.takeTime);
        res.setAct_id(runRecord.actId);
        // Overrides the value set from haveUploadRoute above, so every entity adapted from the
        // server is marked as uploaded with "1".
        res.setHas_upload("1");
        res.setAct_level_id(runRecord.actLevelId);
        res.setShare_num(runRecord.shareNo);
        res.setLoc_desc(runRecord.actLocationDesc);
        res.setGame_name(runRecord.actName);
        res.setGroup_name(runRecord.actLevelName);
        return res;
    }

    /**
     * For a route already stored, only the in-memory entity gets the local row id; the existing
     * row is not rewritten. Unknown routes are inserted. A null or empty list does nothing.
     */
    public void updateLocalRouteInfos(List<RouteInfoEntity> list) {
        if (list == null || list.isEmpty()) return;
        for (RouteInfoEntity entity : list) {
            RouteInfoEntity local = DBRouteHelper.getsInstance().getRouteInfoByRouteId(entity.getRoute_id());
            if (local != null) {
                entity.setId(local.getId());
            }  else {
                DBRouteHelper.getsInstance().addRouteInfo(entity);
            }
        }
    }

    /**
     * Sends one stored track and emits the server response. Any non-OK response is still emitted
     * as a normal value, while a failed status becomes onError. The entity is updated and saved
     * only on a successful, OK reply.
     */
    public Observable<UploadTrackResponse> uploadTrackInfo(final Context context, final RouteInfoEntity entity, final String sessionKey) {
        return Observable.create(new Observable.OnSubscribe<UploadTrackResponse>() {
            @Override
            public void call(final Subscriber<? super UploadTrackResponse> subscriber) {
                // Reads the track file synchronously inside the subscription, so file I/O runs on
                // the subscribing thread.
                TrackInfoResponse trackInfoResponse = resotreTrackInfoFromRecordSync(context, entity);
                RouteUploadEntity routeUploadEntity = EntitiesAdapter.adaptMotionDataToRouteUploadEntity(
                        EntitiesAdapter.adaptToMotionData(trackInfoResponse));
                UploadTrackRequest uploadTrackRequest = new UploadTrackRequest(new IRequestCallBack<UploadTrackResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, UploadTrackResponse response) {
                        // Once unsubscribed, the reply is dropped entirely, including the database
                        // update.
                        if (subscriber.isUnsubscribed()) {
                            return;
                        }
                        if (status.isSuccessful()) {
                            if (response != null && response.isOK()) {
                                entity.setHas_upload("1");
                                entity.setRoute_id(response.data.routeId);
                                entity.setShare_num(response.data.shareNo);
                                entity.setRank(response.data.rank);
                                entity.setScore(response.data.score);
                                entity.setCheck_num(response.data.checkPointNum);
                                entity.setScore_valid(response.data.isScoreValid);
                                DBRouteHelper.getsInstance().updateRouteInfo(entity);
                            }
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(status.getThrowable());
                        }
                    }
                });

                uploadTrackRequest.runType = entity.getRun_type();
                // Only run type "2" also sends an order number, taken from the entity's reserved0
                // field.
                if ("2".equals(entity.getRun_type())) {
                    uploadTrackRequest.actOrderNo = entity.getReserved0();
                }
                try {
                    // The payload is serialized with Gson and re-parsed into a JSONObject. A
                    // JSONException is only printed, and the request is still executed.
                    uploadTrackRequest.route = new JSONObject(new Gson().toJson(routeUploadEntity));
                    Lg.d("上传数据包大小：" + routeUploadEntity.getSize());
                    // Shows the payload size as a toast only in debug builds; the log line above
                    // is written in every build.
                    if (Environment.isDebug()) {
                        ToastUtil.toastFromThread("上传数据包大小：" + routeUploadEntity.getSize());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadTrackRequest.exec();
            }
        });
    }

    /**
     * Returns null when the entity is null, the track path is empty, the file content is empty, or
     * reading or parsing throws. Exceptions are logged, not rethrown.
     */
    public TrackInfoResponse resotreTrackInfoFromRecordSync(Context context, RouteInfoEntity entity) {
        TrackInfoResponse res = null;
        if (entity != null && !TextUtils.isEmpty(entity.getTrack_file_path())) {
            try {
                String content = FileUtils.readTextFile(entity.getTrack_file_path());
                if (!TextUtils.isEmpty(content)) {
                    Gson gson = new Gson();
                    res = gson.fromJson(content, TrackInfoResponse.class);
                }
            } catch (Exception e) {
                Lg.e("加载本地路径数据异常", e);
            }
        }
        return res;
    }

    /**
     * Asynchronous wrapper around the synchronous loader. It emits its result even when that
     * result is null, then completes.
     */
    public Observable<TrackInfoResponse> restoreTrackInfoFormRecord(final Context context, final RouteInfoEntity entity) {
        return Observable.create(new Observable.OnSubscribe<TrackInfoResponse>() {
            @Override
            public void call(Subscriber<? super TrackInfoResponse> subscriber) {
                TrackInfoResponse res = resotreTrackInfoFromRecordSync(context, entity);
                if (!subscriber.isUnsubscribed()) {
                    Lg.d("获取本地路径数据成功: " + entity.getTrack_file_path());
                    subscriber.onNext(res);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
