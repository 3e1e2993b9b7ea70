/*
 * Keeps transfer tasks in a map keyed by a random UUID that add() writes into each node, and
 * routes start, stop, remove and hangup calls to the matching task by that id. add() builds a
 * DownloadTask or an UploadTask depending on the node's transType; a node of any other type is not
 * stored. The constructor registers a connectivity broadcast receiver. On each broadcast, the
 * receiver pushes a bus event with wifi and mobile flags into a throttled subject. It then hangs
 * up OnlyWifi tasks when wifi is down, or reruns Pending or Failed autoActive tasks when wifi is
 * up. The task map is shared between the public methods and that receiver callback.
 */
package com.sytevel.orienteering.libtrans.trans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libbus.ILibBisBusContract;
import com.sytevel.orienteering.libbus.entity.BusEvent;
import com.sytevel.orienteering.libtrans.ITransMrg;
import com.sytevel.orienteering.libtrans.TransCallback;
import com.sytevel.orienteering.libtrans.entity.TransNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

class TransMrgImpl implements ITransMrg {
    /**
     * Lookups with an id that is not in this map return null or do nothing; they never throw.
     */
    private Map<String, TransTask> transTaskMap = new HashMap<>();
    private PublishSubject<Object> subject;

    TransMrgImpl(Context context) {
        // The receiver is registered on the application context. Because LibTransContractImpl
        // keeps a single manager, this happens once for that shared instance.
        registerNetworkReceiver(context.getApplicationContext());
    }

    @Override
    public TransNode getTransNode(String id) {
        if (transTaskMap.containsKey(id)) {
            return transTaskMap.get(id).transNode;
        }
        return null;
    }

    @Override
    public void setTransCallback(String id, TransCallback callback) {
        if (transTaskMap.containsKey(id)) {
            transTaskMap.get(id).setTransCallback(callback);
        }
    }

    @Override
    public TransCallback getTransCallback(String id) {
        if (transTaskMap.containsKey(id)) {
            return transTaskMap.get(id).getTransCallback();
        }
        return null;
    }

    @Override
    public void add(final TransNode transNode, final TransCallback transCallback, boolean autoRun) {
        // Any id the caller already set is overwritten. The UUID written here is the key that
        // start, stop, remove and hangupTask expect later.
        transNode.id = UUID.randomUUID().toString();
        if (transNode.transType == TransNode.TransType.Download) {
            DownloadTask downloadTask = new DownloadTask(transNode, transCallback);
            transTaskMap.put(transNode.id, downloadTask);
            // The task is stored even if checkTask() fails, so start() can still reach it. autoRun
            // only runs a task that passed the check, and for uploads the check always passes.
            if (downloadTask.checkTask()) {
                if (autoRun) {
                    downloadTask.runTask();
                }
            }
        } else if (transNode.transType == TransNode.TransType.Upload) {
            UploadTask uploadTask = new UploadTask(transNode, transCallback);
            transTaskMap.put(transNode.id, uploadTask);
            if (uploadTask.checkTask()) {
                if (autoRun) {
                    uploadTask.runTask();
                }
            }
        }
    }

    @Override
    public void start(String id) {
        if (transTaskMap.containsKey(id)) {
            transTaskMap.get(id).runTask();
        }
    }

    @Override
    public void stop(String id) {
        if (transTaskMap.containsKey(id)) {
            transTaskMap.get(id).pauseTask();
        }
    }

    @Override
    public void remove(String id) {
        if (transTaskMap.containsKey(id)) {
            // The task is cancelled before it is removed from the map. Its request is cancelled
            // and its status becomes Canceled while the id still resolves; after removal, nothing
            // here can reach it.
            transTaskMap.get(id).cancelTask();
            transTaskMap.remove(id);
        }
    }

    @Override
    public void hangupTask(String id) {
        if (transTaskMap.containsKey(id)) {
            transTaskMap.get(id).hangupTask();
        }
    }

    @Override
    public void clear() {
        // Each task is cancelled before the map is emptied, so no request keeps running for a task
        // that is no longer stored.
        for (Map.Entry<String, TransTask> entry : transTaskMap.entrySet()) {
            entry.getValue().cancelTask();
        }
        transTaskMap.clear();
    }

    private void wifiDisconnected() {
        for (Map.Entry<String, TransTask> entry : transTaskMap.entrySet()) {
            TransTask transTask = entry.getValue();
            // Only OnlyWifi nodes are hung up. An UploadTask goes to Pending, which the
            // wifi-connected path below can run again.
            if (transTask.transNode.transNetwork == TransNode.TransNetwork.OnlyWifi) {
                transTask.hangupTask();
            }
        }
    }

    private void wifiConnected() {
        for (Map.Entry<String, TransTask> entry : transTaskMap.entrySet()) {
            TransTask transTask = entry.getValue();
            // Paused and Canceled tasks stay untouched; only Pending or Failed tasks with
            // autoActive set are restarted. For example, an OnlyWifi upload hung up when wifi
            // dropped sits at Pending, and the next broadcast with wifi connected calls runTask()
            // on it again.
            if ((transTask.transNode.transStatus == TransNode.TransStatus.Pending ||
                    transTask.transNode.transStatus == TransNode.TransStatus.Failed) &&
                    transTask.transNode.autoActive) {
                transTask.runTask();
            }
        }
    }

    private void registerNetworkReceiver(final Context context) {
        // 因为切换wifi状态可能会多次回调，这里为了避免短期内重复通知手机网络状态，所以这里类似订阅
        subject = PublishSubject.create();
        // throttleWithTimeout emits an event only after 3000 ms pass with no newer one. A burst of
        // broadcasts therefore sends just the last event to the bus, on the main thread. The task
        // reactions further down are not throttled.
        subject.throttleWithTimeout(3000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object event) {
                        // The cast holds because the only values pushed into the subject are the
                        // BusEvent objects built in the receiver.
                        ILibBisBusContract.Factory.getSingleInstance().send((BusEvent) event);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Lg.e("registerNetworkReceiver异常", throwable);
                    }
                });

        IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception while the network state is read or handled is logged as a warning,
                // and that broadcast is dropped.
                try {
                    if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                        // A missing mobile NetworkInfo counts as not connected.
                        boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();
                        Bundle data = new Bundle();
                        // Receivers of the bus event read the two flags by these key names.
                        data.putBoolean("wifi_connect_info_id", wifiNetworkInfo.isConnected());
                        data.putBoolean("mobile_connect_info_id", mobileConnected);
                        BusEvent busEvent = new BusEvent(7, data);
                        Lg.d("net1 state , wifi:" + wifiNetworkInfo.isConnected() + "mobile:" + mobileConnected);
                        subject.onNext(busEvent);
                        // Task state reacts to every broadcast at once, while the bus event above
                        // goes through the throttle.
                        if (wifiNetworkInfo.isConnected()) {
                            wifiConnected();
                        } else {
                            wifiDisconnected();
                        }
                    }
                } catch (Exception e) {
                    Lg.w(e);
                }
            }
        }, mFilter);
    }
}
