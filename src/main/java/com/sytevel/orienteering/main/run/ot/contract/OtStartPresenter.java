/*
 * Drives the start stage of an orienteering activity: it loads map and activity status, records
 * reaching a checkpoint either by GPS distance or by a Bluetooth LE scan, and can end the activity
 * early. Each public operation builds an RxJava chain that subscribes on the io scheduler,
 * delivers on the Android main thread and reports to OtStartContract.View, returning the
 * Subscription so the caller can cancel it. A Bluetooth scan blocks its io thread for up to 10
 * seconds on a lock shared by the whole presenter, woken by a BleMonitor that matches advertised
 * device names to checkpoint keys. Successful check-ins also correct the locally kept server time.
 */
package com.sytevel.orienteering.main.run.ot.contract;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libble.ILibBleContract;
import com.sytevel.orienteering.libble.entity.DeviceRecord;
import com.sytevel.orienteering.libble.entity.ScanRecord;
import com.sytevel.orienteering.main.contract.FinishActResponse;
import com.sytevel.orienteering.main.contract.MainModel;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.home.details.contract.RunRecordDetailModel;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.ot.model.ActStatusInfoResponse;
import com.sytevel.orienteering.main.run.ot.model.OtStartModel;
import com.sytevel.orienteering.main.run.ot.model.ReachCheckPointResponse;
import com.sytevel.orienteering.utils.ServerTimeKeeper;
import com.google.gson.Gson;
import com.tencent.mars.xlog.Log;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OtStartPresenter implements OtStartContract.Presenter {
    private Context mContext;
    private OtStartContract.View mView;
    private OtStartModel mModel;

    /**
     * The OtStartModel built here is shared by every status and check-in call; map info and
     * finishing instead create a fresh RunRecordDetailModel or MainModel per call.
     */
    public OtStartPresenter(Context context, OtStartContract.View view) {
        mContext = context;
        mView = view;
        mModel = new OtStartModel();
        init();
    }

    @Override
    public Subscription loadMapInfo(String actOrderNo, String mapId) {
        RunRecordDetailModel model = new RunRecordDetailModel();
        return model.getMapInfo(actOrderNo, mapId, SessionKeeper.getSession(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MapInfoResponse>() {
                    @Override
                    public void onCompleted() {}

                    // Failures are only logged, so the view gets no callback at all when map info
                    // cannot be loaded.
                    @Override
                    public void onError(Throwable e) {
                        Lg.e("定向越野获取地图信息异常", e);
                    }

                    @Override
                    public void onNext(MapInfoResponse response) {
                        Lg.d("定向越野获取地图信息成功");
                       mView.notifyLoadMapInfoSuccess(response);
                    }
                });
    }

    @Override
    public Subscription loadActStatusInfo(String actOrderNo, String userId) {
        return mModel.loadActStatusInfo(actOrderNo, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ActStatusInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Errors are swallowed, so onLoadActStatusInfoSuccess is the only signal the
                    // view ever gets from this call.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ActStatusInfoResponse actStatusInfoResponse) {
                        Lg.d("getActStatusInfo Success");
                        mView.onLoadActStatusInfoSuccess(actStatusInfoResponse);
                    }
                });
    }

    /**
     * Shared by every scan this presenter starts: BLE callbacks notifyAll on it, and each waiting
     * scan re-checks its own monitor, so a wake-up caused by another scan's match just resumes
     * waiting.
     */
    private final Object mBleLock = new Object();

    /**
     * Blocks the subscribing thread for up to 10 seconds. The scan starts while this thread holds
     * the lock, so a match reported before wait() blocks on the lock until the wait begins instead
     * of being missed.
     */
    private Observable<MapInfoResponse.CheckPoint> scanGivenBLECheckPoint(final MapInfoResponse.CheckPoint[] points) {
        Log.e("OtStartPresenter", new Gson().toJson(points));
        return Observable.create(new Observable.OnSubscribe<MapInfoResponse.CheckPoint>() {
            @Override
            public void call(final Subscriber<? super MapInfoResponse.CheckPoint> subscriber) {
                final BleMonitor monitor = new BleMonitor(points, new BleMonitor.Callback() {
                    @Override
                    public void onCheckPointFound(MapInfoResponse.CheckPoint point) {
                        // Only wakes the waiting thread; the matched point itself is read back
                        // through the monitor's getPointFound.
                        synchronized (mBleLock) {
                            mBleLock.notifyAll();
                        }
                    }
                });
                synchronized (mBleLock) {
                    Lg.d("开始蓝牙扫描");
                    ILibBleContract.Factory.getInstance().addCallback(monitor);
                    ILibBleContract.Factory.getInstance().startScanLeDevice();

                    try {
                        // 10 * 1000 = 10 000 ms. The wait ends early once this scan's monitor has a
                        // match. An interrupt is logged and handled like a timeout.
                        long deadline = System.currentTimeMillis() + 10 * 1000;
                        long remaining = 10 * 1000;
                        // The loop guards against wake-ups from other scans or spurious ones;
                        // remaining is recomputed from the fixed deadline so repeated waits never
                        // add up past 10 seconds.
                        while (monitor.getPointFound() == null && remaining > 0) {
                            mBleLock.wait(remaining);
                            remaining = deadline - System.currentTimeMillis();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Lg.d("蓝牙扫描结束");
                    // Scanning stops and the callback is removed before anything is emitted, and
                    // this happens even when the subscriber has already gone.
                    ILibBleContract.Factory.getInstance().stopScanLeDevice();
                    ILibBleContract.Factory.getInstance().removeCallback(monitor);

                    // An unsubscribed caller gets nothing; otherwise no match becomes an error
                    // with a fixed message, which reachFirstPoint and reachAnyPoint show through
                    // showReachPointFail.
                    if (!subscriber.isUnsubscribed()) {
                        MapInfoResponse.CheckPoint point = monitor.getPointFound();
                        if (point != null) {
                            subscriber.onNext(point);
                        } else {
                            subscriber.onError(new Exception("没有找到对应的打卡点"));
                        }
                    }
                }
            }
        });
    }

    /**
     * The GPS path sends a null checkpoint id with the given coordinates. For example needTime
     * true and forceGPS false takes the Bluetooth path, which sends the scanned point's id with
     * the same coordinates; the final argument is 0 either way.
     */
    private Observable<ReachCheckPointResponse> reachFirstPointInner(String actOrderNo, double lat, double lng, int type, MapInfoResponse.CheckPoint checkPoint, boolean needTime, boolean forceGPS) {
        if (forceGPS || !needTime) {
            Lg.d("起点GPS打卡");
            return mModel.reachCheckPoint(actOrderNo, null, type, lat, lng, 0);
        } else {
            Lg.d("起点蓝牙打卡");
            return scanGivenBLECheckPoint(new MapInfoResponse.CheckPoint[] { checkPoint })
                    .flatMap(new Func1<MapInfoResponse.CheckPoint, Observable<ReachCheckPointResponse>>() {
                        @Override
                        public Observable<ReachCheckPointResponse> call(MapInfoResponse.CheckPoint point) {
                            return mModel.reachCheckPoint(actOrderNo, point.id, type, lat, lng, 0);
                        }
                    });
        }
    }

    @Override
    public Subscription reachFirstPoint(String actOrderNo, double lat, double lng, int type, MapInfoResponse.CheckPoint checkPoint, boolean needTime, boolean forceGPS) {
        // Called synchronously before subscribing, so the animation appears even if the request
        // fails at once.
        mView.showReachingPointAnimation();
        return reachFirstPointInner(actOrderNo, lat, lng, type, checkPoint, needTime, forceGPS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReachCheckPointResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("起点打卡异常", e);
                        mView.showReachPointFail(e.getMessage());
                    }

                    @Override
                    public void onNext(ReachCheckPointResponse response) {
                        Lg.d("起点打卡成功");
                        // A null response yields a fixed network-failure message; an OK response
                        // with data first adjusts the server clock and then reports the reached
                        // point; anything else shows the server's msg.
                        if(response != null) {
                            if(response.isOK() && response.data != null) {
                                ServerTimeKeeper.adjustServerTime(mContext, response.data.serverTimestamp);
                                mView.onReachFirstCheckPointSuccess(response.data.point);
                            } else {
                                mView.showReachPointFail(response.msg);
                            }
                        } else {
                            mView.showReachPointFail("网络请求失败");
                        }
                    }
                });
    }

    @Override
    public Subscription giveUpGame(OtListResponse.ActItem actItem) {
        // Failures are swallowed, so onGiveUpGame fires only when a finish response actually
        // arrives.
        MainModel model = new MainModel();
        return model.finishAct(actItem.actOrderNo, SessionKeeper.getSession(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FinishActResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FinishActResponse finishActResponse) {
                        mView.onGiveUpGame(finishActResponse);
                    }
                });
    }

    /**
     * Without Bluetooth, emits the first checkpoint in array order whose stored location is closer
     * than 30 to the given position as measured by calculateLineDistance, not necessarily the
     * nearest one. Example: distances of 50, 20 and 10 emit the second point.
     */
    private Observable<MapInfoResponse.CheckPoint> scanCheckPoint(final double lat, final double lng, final MapInfoResponse.CheckPoint[] checkPoints, boolean needBluetooth) {
        if (needBluetooth) {
            return scanGivenBLECheckPoint(checkPoints);
        } else {
            return Observable.create(new Observable.OnSubscribe<MapInfoResponse.CheckPoint>() {
                @Override
                public void call(Subscriber<? super MapInfoResponse.CheckPoint> subscriber) {
                    for (MapInfoResponse.CheckPoint cp : checkPoints) {
                        float distance = CoordinateConverter.calculateLineDistance(new DPoint(lat, lng),
                                new DPoint(Double.parseDouble(cp.location.lat), Double.parseDouble(cp.location.lng)));
                        if (distance < 30 && !subscriber.isUnsubscribed()) {
                            subscriber.onNext(cp);
                            subscriber.onCompleted();
                            return;
                        }
                    }

                    // No point in range ends the chain with an error, which reachAnyPoint shows as
                    // a reach failure.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onError(new Exception("没有找到对应的打卡点"));
                        subscriber.onCompleted();
                    }
                }
            });
        }
    }

    /**
     * 激活后的起点 （如果不是在打卡点则当成普通点）的任一点覆盖打卡， 到最后一点后接着打起点
     * @param actOrderNo orderNo
     * @param lat 纬度
     * @param lng 经度
     * @param positionIndex index
     * @param checkPoints 打卡点信息
     * @param needScanBluetooth 是否开启bt打卡
     * @return subscription
     */
    @Override
    public Subscription reachAnyPoint(final String actOrderNo, final double lat, final double lng, final int positionIndex, final MapInfoResponse.CheckPoint[] checkPoints, boolean needScanBluetooth) {
        // checkPoints must be non-empty: this index runs before anything is subscribed, so an
        // empty array throws from this method rather than reaching onError.
        final MapInfoResponse.CheckPoint firstCheckPoint = checkPoints[0];
        return scanCheckPoint(lat, lng, checkPoints, needScanBluetooth).
                flatMap(new Func1<MapInfoResponse.CheckPoint, Observable<ReachCheckPointResponse>>() {
                    @Override
                    public Observable<ReachCheckPointResponse> call(MapInfoResponse.CheckPoint point) {
                        // With a single checkpoint the first and last points are the same, so this
                        // branch handles it.
                        if (point.id.equals(firstCheckPoint.id)) {// 打卡点为起点
                            return mModel.reachCheckPoint(actOrderNo, point.id, positionIndex, lat, lng, 0)
                                    .doOnNext(new Action1<ReachCheckPointResponse>() {
                                        @Override
                                        public void call(ReachCheckPointResponse response) {
                                            if(response.isOK() && response.data != null) {
                                                ServerTimeKeeper.adjustServerTime(mContext, response.data.serverTimestamp);
                                            }
                                        }
                                    });
                        } else if (point.id.equals(checkPoints[checkPoints.length - 1].id)) { // 打卡点为最后一点
                            // Reaching the last point is reported as reaching the first point: the
                            // first point's id and its own stored coordinates are sent instead of
                            // the device position.
                            return mModel.reachCheckPoint(actOrderNo, firstCheckPoint.id, positionIndex,
                                    Double.parseDouble(firstCheckPoint.location.lat), Double.parseDouble(firstCheckPoint.location.lng), 0)
                                    .doOnNext(new Action1<ReachCheckPointResponse>() {
                                        @Override
                                        public void call(ReachCheckPointResponse response) {
                                            if(response.isOK() && response.data != null) {
                                                ServerTimeKeeper.adjustServerTime(mContext, response.data.serverTimestamp);
                                            }
                                        }
                                    });
                        } else { // 第一个点为普通点，则先打第一个点再打当前点
                            // For any other point, the first point is reported at its stored
                            // coordinates with final argument 0, then the matched point at the
                            // device position with 1. concat starts the second request only after
                            // the first completes, and an error in the first skips the second.
                            // takeLast(1) passes on only the second response, so the view sees the
                            // matched point while the server clock is set from the first.
                            return Observable.concat(mModel.reachCheckPoint(actOrderNo, firstCheckPoint.id, positionIndex,
                                    Double.parseDouble(firstCheckPoint.location.lat), Double.parseDouble(firstCheckPoint.location.lng), 0)
                                    .doOnNext(new Action1<ReachCheckPointResponse>() {
                                        @Override
                                        public void call(ReachCheckPointResponse response) {
                                            if(response.isOK() && response.data != null) {
                                                ServerTimeKeeper.adjustServerTime(mContext, response.data.serverTimestamp);
                                            }
                                        }
                                    }),
                                    mModel.reachCheckPoint(actOrderNo, point.id, positionIndex, lat, lng, 1)).takeLast(1);
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ReachCheckPointResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("起点打卡异常", e);
                        mView.showReachPointFail(e.getMessage());
                    }

                    @Override
                    public void onNext(ReachCheckPointResponse response) {
                        Lg.d("起点打卡成功");
                        if (response != null) {
                            if (response.isOK() && response.data != null) {
                                mView.onReachFirstCheckPointSuccess(response.data.point);
                            } else {
                                mView.showReachPointFail(response.msg);
                            }
                        } else {
                            mView.showReachPointFail("网络请求失败");
                        }
                    }
                });
    }

    private void init() {}

    /**
     * Receives scan results from the BLE library and records a configured checkpoint whose
     * bluetoothKey equals an advertised name. pointFound is written on the library's callback
     * thread; a later matching record overwrites it until the scan removes this callback.
     */
    static class BleMonitor implements ILibBleContract.ServiceManagerCallback {

        private MapInfoResponse.CheckPoint[] mPoints;
        private MapInfoResponse.CheckPoint pointFound;
        private Callback mCallback;

        public BleMonitor(MapInfoResponse.CheckPoint[] points, Callback callback) {
            mPoints = points;
            mCallback = callback;
        }

        public void setCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Stays null until a matching advertisement has been seen.
         */
        public MapInfoResponse.CheckPoint getPointFound() {
            return pointFound;
        }

        @Override
        public void onDeviceRecordDiscovered(DeviceRecord record) {
            if (record == null) {
                return;
            }

            if (mPoints != null) {
                List<ScanRecord> scanRecords = record.getScanRecords();
                if (scanRecords != null) {
                    for (ScanRecord sr : scanRecords) {
                        // Only scan records of type 0x09 are read, and their bytes are decoded
                        // with the platform default charset.
                        if (sr.getType() == 0x09) {
                            Log.e("OtStartPresenter", new Gson().toJson(sr));
                            String name = new String(sr.getContent());
                            Lg.d("找到09字段: " + name);
                            // The prefix test ignores case but the key comparison is exact, so an
                            // advertised CH01 passes the filter yet matches only a bluetoothKey of
                            // exactly CH01.
                            if (name.toLowerCase().startsWith("ch")) {
                                Log.e("OtStartPresenter", "22222222222222222");
                                for (MapInfoResponse.CheckPoint point : mPoints) {
                                    if (name.equals(point.bluetoothKey)) {
                                        Lg.d("匹配到蓝牙ID: " + point.bluetoothKey);
                                        pointFound = point;
                                        if (mCallback != null) {
                                            mCallback.onCheckPointFound(point);
                                        }
                                        // Stops at the first matching point, so one record
                                        // triggers at most one callback.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only advertising data is used; the connection-level callbacks below do nothing.
         */
        @Override
        public void onServiceDiscovered(List<BluetoothGattService> services) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {

        }

        /**
         * Called on the BLE callback thread right after pointFound has been set.
         */
        interface Callback {
            void onCheckPointFound(MapInfoResponse.CheckPoint point);
        }
    }
}
