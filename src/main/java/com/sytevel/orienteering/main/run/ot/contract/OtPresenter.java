/*
 * Runs the orienteering run screen. It loads the map, checks the runner in at control points and
 * scans Bluetooth for point beacons. It also packs and uploads the track, and finishes or gives up
 * the activity. A check-in tries the server first and falls back to a local match by Bluetooth key
 * or by a 30 m radius once the stored task is in offline mode. Shared state is mMapInfo, which
 * setMapInfo or loadMapInfo must fill before check-in, Bluetooth or finish calls, and mTaskRecord,
 * which is read lazily from per-user preferences and carries the offline flag. Most public methods
 * return a Subscription that the caller owns; the work runs off the main thread and results reach
 * the view on the main thread.
 */
package com.sytevel.orienteering.main.run.ot.contract;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.FormatUtil;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;
import com.sytevel.orienteering.libble.ILibBleContract;
import com.sytevel.orienteering.libble.entity.DeviceRecord;
import com.sytevel.orienteering.libble.entity.ScanRecord;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.contract.FinishActResponse;
import com.sytevel.orienteering.main.contract.MainModel;
import com.sytevel.orienteering.main.entity.TaskRecord;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.home.details.contract.RunRecordDetailModel;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.model.OtModel;
import com.sytevel.orienteering.main.run.ot.model.OtStartModel;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;
import com.sytevel.orienteering.main.run.run.model.UploadTrackResponse;
import com.sytevel.orienteering.motion.MotionRecorder;
import com.sytevel.orienteering.motion.MotionService;
import com.sytevel.orienteering.motion.entities.MotionData;
import com.sytevel.orienteering.utils.ServerTimeKeeper;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also listens to MotionRecorder, so every recorded or ignored GPS fix updates the accuracy shown
 * in the view.
 */
public class OtPresenter implements OtContract.Presenter, MotionRecorder.ActionListener {

    private Activity mActivity;
    private OtContract.View mView;
    /**
     * Map data for the current activity; the last element of levelCheckPointList is treated as the
     * final point by reachPoint and finishGame, so that array must not be empty when they run.
     */
    private MapInfoResponse mMapInfo;
    private OtModel mModel;
    private OtStartModel mOtStartModel;
    /**
     * Null until reachPointRemote reads the stored "task" JSON; once loaded, its isOfflineMode
     * flag decides whether check-ins go to the server or are matched locally.
     */
    private TaskRecord mTaskRecord;

    /**
     * Monitor shared by the Bluetooth callback, which notifies on a match, and findBleReachPoint,
     * which waits on it for up to 10 seconds.
     */
    private final Object mBleLock = new Object();
    private MapInfoResponse.CheckPoint mMatchedCheckPoint;    // 蓝牙回调线程与等待扫描结果的线程之间通过锁同步

    /**
     * Only onDeviceRecordDiscovered does any work; the other callbacks are required by the
     * interface and ignore their events.
     */
    private ILibBleContract.ServiceManagerCallback mBleCallback = new ILibBleContract.ServiceManagerCallback() {
        @Override
        public void onServiceDiscovered(List<BluetoothGattService> services) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic c) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onDeviceRecordDiscovered(DeviceRecord deviceRecord) {
            // If the map is not loaded yet, discoveries are dropped, so a scan started too early
            // just times out in findBleReachPoint.
            if (mMapInfo == null || mMapInfo.data == null) {
                return;
            }
            MapInfoResponse.CheckPoint[] checkPoints = mMapInfo.data.actCheckPointList;
            if (checkPoints == null) {
                return;
            }

            List<ScanRecord> records = deviceRecord.getScanRecords();
            if (records != null) {
                for (ScanRecord record : records) {
                    // Each matching record is turned into text with the platform default charset
                    // and trimmed before it is compared.
                    if (record.getType() == 0x09) {    // 蓝牙广播Id
                        String content = new String(record.getContent()).trim();
                        Lg.d("找到09字段: " + content);
                        // The "ch" prefix test ignores case, but the match against bluetoothKey
                        // below does not. Example: an advertised "CH12 " trims to "CH12", passes
                        // the prefix test, and matches a key of " CH12" but not "ch12".
                        if (!content.toLowerCase().startsWith("ch")) {
                            continue;
                        }
                        // Matching here uses actCheckPointList, while local check-in and the
                        // final-point logic use levelCheckPointList.
                        for (int i = 0; i < checkPoints.length; i++) {
                            MapInfoResponse.CheckPoint point = checkPoints[i];
                            if (point.bluetoothKey != null && content.equals(point.bluetoothKey.trim())) {
                                // The match is stored and the waiter woken while holding the lock;
                                // the return stops at the first matching key, so later records in
                                // the same device record are not looked at.
                                synchronized (mBleLock) {
                                    Lg.d("匹配到蓝牙ID: " + content);
                                    mMatchedCheckPoint = point;
                                    mBleLock.notifyAll();
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    public OtPresenter(Activity activity, OtContract.View view) {
        mActivity = activity;
        mView = view;

        // init registers this presenter with the MotionRecorder singleton right away; onDestroy
        // must be called to take it off again.
        init();
    }

    private void init() {
        MotionRecorder.getInstance().addListener(this);
        mModel = new OtModel();
        mOtStartModel = new OtStartModel();
    }

    @Override
    public void onDestroy() {
        // The map view is destroyed before the recorder listener is removed; after this the
        // presenter should not be used.
        mView.destroyMapView();
        MotionRecorder.getInstance().removeListener(this);
    }

    @Override
    public Subscription startTimer() {
        // Emits once a second, with the first tick after one second, and shows a wall-clock
        // string, not an elapsed time. It uses server time when ServerTimeKeeper knows it (a value
        // above zero) and the device clock otherwise. The caller must unsubscribe the returned
        // Subscription to stop the ticks.
        return Observable.interval(1, TimeUnit.SECONDS)
                .map(new Func1<Long, String>() {
                    @Override
                    public String call(Long aLong) {
                        if (ServerTimeKeeper.getServerTime(mActivity) > 0) {
                            return FormatUtil.formatSimpleTimeString(new Date(ServerTimeKeeper.getServerTime(mActivity)));
                        } else {
                            return FormatUtil.formatSimpleTimeString(new Date());
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String text) {
                        mView.updateDuration(text);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("跑步计时异常", throwable);
                    }
                });
    }

    /**
     * 远程打卡
     */
    private Observable<ReachCheckPointResponse> reachPointRemote(final OtListResponse.ActItem act, final int currentIndex, final double currentLatitude, final double currentLongitude, final String pointId, final int checkType, boolean forceRemote) {
        // With forceRemote false, the stored task decides the path: no task gives an error, and
        // offline mode gives a single null, which reachPoint filters out so the local match runs.
        // With forceRemote true, both checks are skipped and the server is always called.
        if (!forceRemote) {
            if (mTaskRecord == null) {
                // The task lives under key "task" in the per-user "main" preferences; an empty
                // string means no task, and a parse failure is logged and leaves mTaskRecord null.
                String task = ILibStorageContract.Factory.getSingleInstance().getSharedPreference(mActivity, "main").getByUser(SessionKeeper.getSession(mActivity), "task", "");
                if (!TextUtils.isEmpty(task)) {
                    try {
                        mTaskRecord = new Gson().fromJson(task, TaskRecord.class);
                    } catch (Exception e) {
                        Lg.e("获取未完成的记录异常", e);
                    }
                }
            }
            // With no task record the check-in fails outright. Because concat stops on an error,
            // reachPoint never tries the local match and the view shows "网络错误".
            if (mTaskRecord == null) {
                Lg.e(new Exception("任务记录仍旧是空"));
                return Observable.create(new Observable.OnSubscribe<ReachCheckPointResponse>() {
                    @Override
                    public void call(Subscriber<? super ReachCheckPointResponse> sub) {
                        if (sub.isUnsubscribed()) {
                            return;
                        }
                        sub.onError(new Exception("打卡失败"));
                    }
                });
            }
            // Offline mode skips the server; emitting null and completing lets concat in
            // reachPoint move on to reachPointLocal.
            if (mTaskRecord.isOfflineMode) {
                Lg.d("当前离线模式，返回空");
                return Observable.create(new Observable.OnSubscribe<ReachCheckPointResponse>() {
                    @Override
                    public void call(Subscriber<? super ReachCheckPointResponse> sub) {
                        if (sub.isUnsubscribed()) {
                            return;
                        }
                        sub.onNext(null);
                        sub.onCompleted();
                    }
                });
            }
        }
        // The server call goes through OtStartModel; any non-null response, OK or not, ends the
        // check-in in reachPoint, so a rejected check-in is not retried locally.
        return mOtStartModel.reachCheckPoint(
                act.actOrderNo,
                pointId,
                currentIndex,
                currentLatitude,
                currentLongitude,
                checkType)
                .doOnNext(new Action1<ReachCheckPointResponse>() {
                    @Override
                    public void call(ReachCheckPointResponse response) {
                        if (response == null) {  // 标记离线模式
                            // The task is loaded again here because the forceRemote path skipped
                            // the load above.
                            if (mTaskRecord == null) {
                                String task = ILibStorageContract.Factory.getSingleInstance().getSharedPreference(mActivity, "main").getByUser(SessionKeeper.getSession(mActivity), "task", "");
                                if (!TextUtils.isEmpty(task)) {
                                    try {
                                        mTaskRecord = new Gson().fromJson(task, TaskRecord.class);
                                    } catch (Exception e) {
                                        Lg.e("获取未完成的记录异常", e);
                                    }
                                }
                            }
                            // The offline flag is written back to preferences, so later check-ins
                            // and a restarted screen go straight to local matching. The null still
                            // flows downstream and is filtered out there.
                            if (mTaskRecord != null) {
                                mTaskRecord.isOfflineMode = true;
                                String json = new Gson().toJson(mTaskRecord);
                                ILibStorageContract.Factory.getSingleInstance().getSharedPreference(mActivity, "main").putByUser(SessionKeeper.getSession(mActivity), "task", json);
                                Lg.d("记录离线模式");
                            }
                        }
                    }
                });
    }

    /**
     * Builds a successful response without the server: it matches a point by Bluetooth key or by
     * distance and fills in the point id, number, score and a server-adjusted timestamp.
     */
    private Observable<ReachCheckPointResponse> reachPointLocal(final OtListResponse.ActItem act, final int currentIndex, final double currentLatitude, final double currentLongitude, final String pointId, final int checkType, final String bleKey) {
        return Observable.create(new Observable.OnSubscribe<ReachCheckPointResponse>() {
            @Override
            public void call(Subscriber<? super ReachCheckPointResponse> sub) {
                MapInfoResponse.CheckPoint matchPoint = null;
                // 蓝牙打卡，按蓝牙ID匹配
                if (act.levelInfo.pointCheckType == 1) {
                    // The loop has no break, so if several points share the key, the last one in
                    // the list wins; a null bleKey matches nothing.
                    for (MapInfoResponse.CheckPoint point : mMapInfo.data.levelCheckPointList) {
                        if (point.bluetoothKey != null && point.bluetoothKey.equals(bleKey)) {
                            matchPoint = point;
                        }
                    }
                } else {
                    // 本地计算位置
                    for (MapInfoResponse.CheckPoint point : mMapInfo.data.levelCheckPointList) {
                        // The stored coordinates are strings and are parsed on every pass; the
                        // distance comes from the map library's straight-line distance in metres.
                        DPoint pointA = new DPoint(Double.parseDouble(point.location.lat), Double.parseDouble(point.location.lng));
                        DPoint pointB = new DPoint(currentLatitude, currentLongitude);
                        float distance = CoordinateConverter.calculateLineDistance(pointA, pointB);
                        // The first point in list order that is closer than 30 m wins, not the
                        // nearest one. Example: with points at 25 m and 5 m in that order, the 25
                        // m point is chosen.
                        if (distance < 30) {    // 只要低于半径30米，就通过检查
                            matchPoint = point;
                            break;
                        }
                    }
                }
                if (matchPoint == null) {
                    if (sub.isUnsubscribed()) {
                        return;
                    }

                    // This exact message text is compared in reachPoint's onError to show
                    // "没有找到检查点" instead of "网络错误", so the two strings must stay identical.
                    sub.onError(new Exception("没有找到检查点"));
                    sub.onCompleted();
                    return;
                }
                ReachCheckPointResponse response = new ReachCheckPointResponse();
                response.data = new ReachCheckPointResponse.Data();
                response.setOK();
                response.data.serverTimestamp = ServerTimeKeeper.getServerTimeLoss(mActivity);
                response.data.point = new ReachCheckPointResponse.Point();
                response.data.point.id = matchPoint.id;
                response.data.point.pointNumber = matchPoint.pointNumber;
                response.data.point.score = matchPoint.score;
                // Local check-ins never carry a question link, so the link-based branch in
                // reachPoint does not apply to them.
                response.data.point.linkUrl = null;

                if (sub.isUnsubscribed()) {
                    return;
                }
                sub.onNext(response);
                sub.onCompleted();
            }
        });
    }

    @Override
    public Subscription reachPoint(final OtListResponse.ActItem act, final int currentIndex, final String pointId, final int checkType, final String bleKey) {
        List<MotionData.Pos> posList = MotionRecorder.getInstance().getPosList();
        // currentIndex selects the position used for the check-in. If it is out of range for the
        // recorder's list, the view is told and null is returned instead of a Subscription, so
        // callers must allow for null.
        if (posList == null || posList.size() <= currentIndex || currentIndex < 0) {
            Lg.d("位置列表数据有误");
            mView.showReachPointFail("位置列表数据有误");
            return null;
        }
        final MotionData.Pos pos = posList.get(currentIndex);

        // concat subscribes to the local match only after the remote path completes. filter plus
        // take(1) then keep the first non-null response. Example: online, the server reply is
        // taken and the local match never runs; offline, the null is dropped and the local
        // response is used.
        return Observable
                .concat(reachPointRemote(act, currentIndex, pos.latitude, pos.longitude, pointId, checkType, false),
                        reachPointLocal(act, currentIndex, pos.latitude, pos.longitude, pointId, checkType, bleKey))
                .filter(new Func1<ReachCheckPointResponse, Boolean>() {
                    @Override
                    public Boolean call(ReachCheckPointResponse response) {
                        return response != null;
                    }
                })
                .take(1)
                .flatMap(new Func1<ReachCheckPointResponse, Observable<ReachCheckPointResponse>>() {
                    @Override
                    public Observable<ReachCheckPointResponse> call(final ReachCheckPointResponse response) {
                        // Runs for every accepted response. Only when the task is offline and the
                        // response is for the last point does it first bulk-upload the recorder's
                        // offline check points, then force a server check-in of the final point at
                        // that point's own coordinates with type 1.
                        final MapInfoResponse.CheckPoint finalPoint = mMapInfo.data.levelCheckPointList[mMapInfo.data.levelCheckPointList.length - 1];
                        if (mTaskRecord != null && mTaskRecord.isOfflineMode && finalPoint != null && response != null && response.isOK() && response.data != null && finalPoint.id.equals(response.data.point.id)) {
                            return mModel.reachMultiOfflinePoints(act.actOrderNo, MotionRecorder.getInstance().getMotionData().checkPoints)
                                    .flatMap(new Func1<ReachCheckPointResponse, Observable<ReachCheckPointResponse>>() {
                                        @Override
                                        public Observable<ReachCheckPointResponse> call(ReachCheckPointResponse response) {
                                            if (response == null || !response.isOK()) {
                                                // A failed bulk upload becomes an error, so the
                                                // subscriber shows "网络错误" and the final point is not
                                                // marked.
                                                throw new RuntimeException("上传离线打卡数据失败");
                                            }
                                            return reachPointRemote(act, currentIndex, Double.parseDouble(finalPoint.location.lat), Double.parseDouble(finalPoint.location.lng), finalPoint.id, 1, true);
                                        }
                                    });
                        } else {
                            return Observable.just(response);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReachCheckPointResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("打卡异常", e);
                        if ("没有找到检查点".equals(e.getMessage())) {
                            mView.showReachPointFail("没有找到检查点");
                        } else {
                            mView.showReachPointFail("网络错误");
                        }
                    }

                    @Override
                    public void onNext(ReachCheckPointResponse response) {
                        if (response == null) {
                            mView.showReachPointFail("网络错误");
                            return;
                        }
                        // A 4013 response is passed to the view with a null Bluetooth key only
                        // when it carries a link; without one it counts as a failure.
                        if (response.code == 4013) {
                            if (!TextUtils.isEmpty(response.data.point.linkUrl)) {
                                mView.onCheckPointFound(response.data.point, null);
                            } else {
                                Lg.d("需要答题，但是链接为空");
                                mView.showReachPointFail("网络错误");
                            }
                            return;
                        }
                        final MapInfoResponse.CheckPoint finalPoint = mMapInfo.data.levelCheckPointList[mMapInfo.data.levelCheckPointList.length - 1];
                        if (response.isOK() && response.data != null && response.data.point != null) {
                            // Marks the matching map point with the offline flag, the
                            // server-adjusted time and the last position index, then reports it to
                            // MotionService. Example: with 120 recorded positions, checkedPosIndex
                            // becomes 119 whatever currentIndex was.
                            for (MapInfoResponse.CheckPoint point : mMapInfo.data.levelCheckPointList) {
                                if (point.id.equals(response.data.point.id)) {
                                    if (mTaskRecord != null) {
                                        point.isOffline = mTaskRecord.isOfflineMode;
                                    } else {
                                        point.isOffline = false;
                                    }
                                    point.timestamp = ServerTimeKeeper.getServerTimeLoss(mActivity);
                                    if (MotionRecorder.getInstance().getPosList() != null) {
                                        point.checkedPosIndex = MotionRecorder.getInstance().getPosList().size() - 1;
                                    }
                                    MotionService.markPointChecked(mActivity, point);
                                    break;
                                }
                            }
                            // The final point triggers onFinalPointChecked instead of the normal
                            // success message.
                            if (finalPoint != null && response.data.point.id != null && response.data.point.id.equals(finalPoint.id)) {
                                mView.onFinalPointChecked();
                                return;
                            }
                            // 通知到界面某个位置卡打到了
                            mView.showReachPointSuccess(response);
                        } else {
                            // A response that is not OK, or has no point, shows the server's own
                            // message.
                            mView.showReachPointFail(response.msg);
                        }
                    }
                });
    }

    @Override
    public Subscription findBleReachPoint() {
        // Blocks a fresh thread for up to 10 seconds waiting for the Bluetooth callback to match a
        // scanned name to a check point.
        return Observable
                .create(new Observable.OnSubscribe<MapInfoResponse.CheckPoint>() {
                    @Override
                    public void call(Subscriber<? super MapInfoResponse.CheckPoint> sub) {
                        synchronized (mBleLock) {
                            // Clearing the old match before the callback is registered keeps a
                            // result from an earlier scan from counting.
                            mMatchedCheckPoint = null;
                        }
                        // 注册回调，并且开始扫描
                        ILibBleContract.Factory.getInstance().addCallback(mBleCallback);
                        ILibBleContract.Factory.getInstance().startScanLeDevice();
                        Lg.d("开始蓝牙扫描");

                        // 等待，等到扫描到的设备在当前路线中
                        synchronized (mBleLock) {
                            try {
                                // Testing for a match inside the lock covers a device found
                                // between startScanLeDevice and wait; without the test, such a
                                // match would be missed and the full 10 seconds spent. An
                                // interrupt is logged and treated like a timeout.
                                if (mMatchedCheckPoint == null) {
                                    mBleLock.wait(10000);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Lg.d("蓝牙扫描结束");

                        // 再停掉扫描，解除回调
                        ILibBleContract.Factory.getInstance().stopScanLeDevice();
                        ILibBleContract.Factory.getInstance().removeCallback(mBleCallback);

                        if (sub.isUnsubscribed()) {
                            return;
                        }

                        // A match emits only onNext; no match gives an error, which the view shows
                        // as "没有找到蓝牙".
                        if (mMatchedCheckPoint != null) {
                            sub.onNext(mMatchedCheckPoint);
                        } else {
                            sub.onError(new Exception("没有找到任何路线中的蓝牙ID"));
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MapInfoResponse.CheckPoint>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("蓝牙打卡异常", e);
                        mView.showReachPointFail("没有找到蓝牙");
                    }

                    @Override
                    public void onNext(MapInfoResponse.CheckPoint point) {
                        // The map point is copied into a response point, with its link, and handed
                        // to the view together with its Bluetooth key.
                        ReachCheckPointResponse.Point p = new ReachCheckPointResponse.Point();
                        p.id = point.id;
                        p.linkUrl = point.linkUrl;
                        p.pointNumber = point.pointNumber;
                        p.score = point.score;
                        mView.onCheckPointFound(p, point.bluetoothKey);
                    }
                });
    }

    @Override
    public void setMapInfo(MapInfoResponse response) {
        mMapInfo = response;
    }

    @Override
    public Subscription uploadOtTrack(OtListResponse.ActItem act, RouteInfoEntity routeInfo) {
        // Uploads the recorder's current motion data with the given route info; a null or non-OK
        // reply is reported as an upload failure, the same as an error.
        return mModel.uploadMotionData(
                "2",
                act,
                routeInfo,
                MotionRecorder.getInstance().getMotionData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadTrackResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("上传轨迹信息异常", e);
                        mView.onUploadOtTrackFail();
                    }

                    @Override
                    public void onNext(UploadTrackResponse response) {
                        if (response == null || !response.isOK()) {
                            mView.onUploadOtTrackFail();
                        } else {
                            mView.onUploadOtTrackSuccess();
                        }
                    }
                });
    }

    @Override
    public Subscription packMotionData(final OtListResponse.ActItem actItem) {
        // Packs the current motion data into a RouteInfoEntity. On error the view still gets
        // showReachFinalPointSuccess, with null in place of the route info.
        return mModel.packOtMotionData(
                mActivity,
                "2",
                actItem,
                MotionRecorder.getInstance().getMotionData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RouteInfoEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("保存定向运动数据异常", e);
                        mView.showReachFinalPointSuccess(null);
                    }

                    @Override
                    public void onNext(RouteInfoEntity routeInfo) {
                        Lg.d("保存定向运动数据成功");
                        mView.showReachFinalPointSuccess(routeInfo);
                    }
                });
    }

    @Override
    public Subscription retryUpload(final OtListResponse.ActItem actItem) {
        // Looks up the stored route info by the activity item's id and the current session, then
        // uploads the recorder's current motion data with it; a failure in either step reaches
        // onError.
        return mModel.getRouteInfoById(actItem.id, SessionKeeper.getSession(mActivity))
                .flatMap(new Func1<RouteInfoEntity, Observable<UploadTrackResponse>>() {
                    @Override
                    public Observable<UploadTrackResponse> call(RouteInfoEntity routeInfoEntity) {
                        return mModel.uploadMotionData(
                                "2",
                                actItem,
                                routeInfoEntity,
                                MotionRecorder.getInstance().getMotionData());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UploadTrackResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("重试上传轨迹失败", e);
                        mView.onUploadOtTrackFail();
                    }

                    @Override
                    public void onNext(UploadTrackResponse response) {
                        Lg.d("重试上传轨迹成功");
                        if (response == null || !response.isOK()) {
                            mView.onUploadOtTrackFail();
                        } else {
                            mView.onUploadOtTrackSuccess();
                        }
                    }
                });
    }

    @Override
    public Subscription finishGame(OtListResponse.ActItem act) {
        // Needs at least one recorded position, since the final check-in uses the last index;
        // otherwise the view is told and null is returned.
        List<MotionData.Pos> posList = MotionRecorder.getInstance().getPosList();
        if (posList == null || posList.isEmpty()) {
            Lg.d("位置列表数据有误");
            mView.showReachPointFail("位置列表数据有误");
            return null;
        }
        Lg.d("打最后一个点");
        final MapInfoResponse.CheckPoint finalPoint = mMapInfo.data.levelCheckPointList[mMapInfo.data.levelCheckPointList.length - 1];
        // 模拟打最后的一个点，先上报离线数据，再上报最后一个点
        return Observable.concat(mModel.reachMultiOfflinePoints(act.actOrderNo, MotionRecorder.getInstance().getMotionData().checkPoints)
                        .doOnNext(new Action1<ReachCheckPointResponse>() {
                            @Override
                            public void call(ReachCheckPointResponse response) {
                                if (response == null || !response.isOK()) {
                                    Lg.d("上传离线结果失败");
                                    throw new RuntimeException("上传离线结果失败 " + (response != null ? "" + response.code : ""));
                                } else {
                                    Lg.d("上传离线结果成功");
                                }
                            }
                        }),
                reachPointRemote(act,
                        posList.size() - 1,
                        Double.parseDouble(finalPoint.location.lat),
                        Double.parseDouble(finalPoint.location.lng),
                        finalPoint.id,
                        1,
                        true))
                .takeLast(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReachCheckPointResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("结束游戏请求异常", e);
                        mView.showReachPointFail("网络错误");
                    }

                    @Override
                    public void onNext(ReachCheckPointResponse response) {
                        // A null reply here means the forced server call failed; reachPointRemote
                        // has already marked the task offline again.
                        if (response == null) {
                            mView.showReachPointFail("网络错误");
                            return;
                        }
                        if (response.isOK() && response.data != null && response.data.point != null) {
                            mView.onFinalPointChecked();
                        } else {
                            mView.showReachPointFail(response.msg);
                        }
                    }
                });
    }

    @Override
    public boolean isOfflineMode() {
        // Reports false until reachPointRemote has loaded the task record, even if the stored task
        // is already offline.
        if (mTaskRecord != null) {
            return mTaskRecord.isOfflineMode;
        }
        return false;
    }

    @Override
    public Subscription loadMapInfo(final String actOrderNo, final String mapId) {
        // Fetches the map for the activity and stores it in mMapInfo before the view is updated; a
        // failure is only logged, and the view is not told.
        return new RunRecordDetailModel().getMapInfo(actOrderNo, mapId, SessionKeeper.getSession(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MapInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("定向越野获取地图信息异常", e);
                    }

                    @Override
                    public void onNext(MapInfoResponse mapInfoResponse) {
                        Lg.d("定向越野获取地图信息成功");
                        mMapInfo = mapInfoResponse;
                        mView.updateMapInfo(mapInfoResponse);
                    }
                });

    }

    @Override
    public Subscription giveUpGame(OtListResponse.ActItem actItem) {
        return new MainModel().finishAct(actItem.actOrderNo, SessionKeeper.getSession(mActivity))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FinishActResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("放弃比赛请求异常", e);
                    }

                    @Override
                    public void onNext(FinishActResponse response) {
                        Lg.d("放弃比赛请求成功");
                        // Only a successful reply stops tracing and the motion service and clears
                        // the stored task to an empty string, which reachPointRemote reads as no
                        // task. A failure or error leaves the run going and shows nothing.
                        if (response != null && response.isOK()) {
                            MotionService.stopTracing(mActivity);
                            MotionService.stop(mActivity);
                            ILibStorageContract.Factory.getSingleInstance().getSharedPreference(mActivity, "main").putByUser(SessionKeeper.getSession(mActivity), "task", "");
                            mView.closeView();
                        }
                    }
                });
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onPointAdded(final MotionData.Pos pos) {
        // The update is posted with runOnUiThread, so the view is touched on the main thread
        // whichever thread the recorder calls from.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.updateGpsAccuracy(pos.accuracy);
            }
        });
    }

    @Override
    public void onPointIgnored(final MotionData.Pos pos) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored fixes update the accuracy too, so the display shows the latest fix even
                // when the recorder discards it.
                mView.updateGpsAccuracy(pos.accuracy);
            }
        });
    }

    @Override
    public void onRecordFinish() {

    }

    @Override
    public void onMotionLoaded(MotionData motionData) {

    }
}
