/*
 * Base activity locked to portrait that owns a CompositeSubscription for its lifetime and can
 * overlay a shared loading view on the content root. onCreate creates the subscription set.
 * onDestroy cancels everything added through subscribe and drops the set, after which subscribe
 * ignores new subscriptions. setStatusBar is an empty hook that subclasses can override, and it
 * runs during onCreate.
 */
package com.sytevel.orienteering.widget.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseRxFragmentActivity extends FragmentActivity {
    private CompositeSubscription compositeSubscription;
    private ViewGroup rlCommonLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Lg.d("Activity: " + this.getClass().getSimpleName() + " Create");
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBar();
        compositeSubscription = new CompositeSubscription();

    }

    private void checkTime() {
        try {
            String oldTime="2018-05-30-00-00-00";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            if(format.parse(oldTime).before(new Date())){
                finish();
            }
        }catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        Lg.d("Activity: " + this.getClass().getSimpleName() + " Destroy");
        unsubscribeAll();
        super.onDestroy();
    }

    /**
     * Null subscriptions are ignored. After unsubscribeAll the set is null, so later subscriptions
     * are no longer tracked or cancelled.
     */
    protected void subscribe(Subscription subscription) {
        if (null != subscription && null != compositeSubscription) {
            compositeSubscription.add(subscription);
        }
    }

    protected void unsubscribeAll() {
        if (null != compositeSubscription) {
            compositeSubscription.unsubscribe();
            // Nulling the field makes a second call a no-op.
            compositeSubscription = null;
        }
    }

    @SuppressWarnings("ResourceType")
    protected void showCommonLoading(boolean show) {
        try {
            if (show) {
                if (null == rlCommonLoading) {
                    rlCommonLoading = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_common_loading, null);
                } else {
                    ViewGroup parentView = (ViewGroup) rlCommonLoading.getParent();
                    if (null != parentView) {
                        parentView.removeView(rlCommonLoading);
                    }
                }
                ViewGroup homeView = (ViewGroup) findViewById(android.R.id.content);
                // The overlay is attached only when the first child of the content frame is a
                // RelativeLayout; otherwise showing has no visible effect.
                View childView = homeView.getChildAt(0);
                if (null != childView && childView instanceof RelativeLayout) {
                    RelativeLayout homeRL = (RelativeLayout) childView;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // -1 is RelativeLayout.TRUE, which centres the overlay in the parent.
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    homeRL.addView(rlCommonLoading, params);
                    rlCommonLoading.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != rlCommonLoading) {
                    ViewGroup parentView = (ViewGroup) rlCommonLoading.getParent();
                    if (null != parentView) {
                        parentView.removeView(rlCommonLoading);
                    }
                    // Hiding keeps the inflated view so the next show can reuse it.
                    rlCommonLoading.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Lg.e("通用loading异常", e);
        }
    }

    protected void setStatusBar() {

    }
}
