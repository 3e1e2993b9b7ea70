/*
 * Dialog fragment base that collects the RxJava subscriptions registered by subclasses and
 * unsubscribes them all at once when the fragment is destroyed. A subscription passed in before
 * onCreate or after unsubscribeAll is not added to anything.
 */
package com.sytevel.orienteering.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseDialogFragment extends DialogFragment {

    private CompositeSubscription compositeSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }

    protected void subscribe(Subscription subscription) {
        if (subscription != null && compositeSubscription != null) {
            compositeSubscription.add(subscription);
        }
    }

    protected void unsubscribeAll() {
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
            // Clearing the field makes later subscribe calls no-ops and repeated unsubscribeAll
            // calls harmless.
            compositeSubscription = null;
        }
    }
}
