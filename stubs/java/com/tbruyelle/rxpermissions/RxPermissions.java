// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1 line; not served here): asks
// Android for runtime permissions and reports the outcome through an rx.Observable.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.Subscriber;

/**
 * Asks for permissions on behalf of one activity. The system's answer is not intercepted: once
 * the activity comes back from the permission dialog (it is paused, then resumed), the
 * permissions are checked again and that result is emitted.
 */
public class RxPermissions {
    /** Request code handed to Android; the activities' own onRequestPermissionsResult ignore it. */
    private static final int REQUEST_CODE = 0x2A;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true at once and completes when every permission is already held. Otherwise asks
     * Android, then emits whether all of them are held when the activity resumes after the
     * dialog. Nothing is emitted if the activity is destroyed first.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                if (isGranted(permissions)) {
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                    return;
                }
                final Application app = activity.getApplication();
                app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    // The dialog pauses the activity; a resume before that (right after
                    // onCreate) is not the answer yet.
                    private boolean paused = false;

                    @Override
                    public void onActivityPaused(Activity a) {
                        if (a == activity) {
                            paused = true;
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                        if (a == activity && paused) {
                            app.unregisterActivityLifecycleCallbacks(this);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(isGranted(permissions));
                                subscriber.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        if (a == activity) {
                            app.unregisterActivityLifecycleCallbacks(this);
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }
                });
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            }
        });
    }

    private boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
