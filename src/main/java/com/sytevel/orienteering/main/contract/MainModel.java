/*
 * Wraps two data sources as lazy Rx observables: the task record stored per user in the "main"
 * shared preferences, and the network call that finishes an activity order. Nothing runs until a
 * subscriber subscribes, and each subscription reads storage or sends a new request again.
 */
package com.sytevel.orienteering.main.contract;

import android.content.Context;
import android.text.TextUtils;

import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.main.entity.TaskRecord;
import com.google.gson.Gson;

import rx.Observable;
import rx.Subscriber;

public class MainModel {
    /**
     * Emits the stored task record once and completes, or completes without emitting when nothing
     * is saved for the current session's user, so subscribers must handle an empty stream.
     */
    public Observable<TaskRecord> getLocalActivity(final Context context) {
        return Observable.create(new Observable.OnSubscribe<TaskRecord>() {
            @Override
            public void call(Subscriber<? super TaskRecord> subscriber) {
                String jsonString = ILibStorageContract.Factory.getSingleInstance().getSharedPreference(context, "main")
                        .getByUser(SessionKeeper.getSession(context), "task", "");
                if (!TextUtils.isEmpty(jsonString)) {
                    TaskRecord taskRecord = new Gson().fromJson(jsonString, TaskRecord.class);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(taskRecord);
                        subscriber.onCompleted();
                    }
                } else {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                    }
                }
            }
        });
    }

    /**
     * Adapts the callback-based FinishActRequest to an observable: a successful status emits the
     * response and completes, and any other status forwards the request's throwable as onError.
     */
    public Observable<FinishActResponse> finishAct(final String actOrderNo, final String session) {
        return Observable.create(new Observable.OnSubscribe<FinishActResponse>() {
            @Override
            public void call(final Subscriber<? super FinishActResponse> subscriber) {
                FinishActRequest request = new FinishActRequest(new IRequestCallBack<FinishActResponse>() {
                    @Override
                    public void onResponse(BaseStatus baseStatus, FinishActResponse response) {
                        // Results that arrive after unsubscription are dropped silently.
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
                request.actOrderNo = actOrderNo;
                request.session = session;
                request.exec();
            }
        });
    }
}
