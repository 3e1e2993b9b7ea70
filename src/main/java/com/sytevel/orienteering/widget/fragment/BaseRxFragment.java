package com.sytevel.orienteering.widget.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Support fragment that tracks Rx subscriptions, cancelled on destroy, and hosts its own loading
 * overlay over its root view.
 */
public class BaseRxFragment extends Fragment {
    private CompositeSubscription compositeSubscription;
    private ViewGroup rlCommonLoading;

    @Override
    public void onAttach(Context context) {
        // Created on attach, so subscribe works from onCreate, onCreateView, onResume and
        // onHiddenChanged. A fragment attached again after onDestroy gets a new composite.
        if (null == compositeSubscription) {
            compositeSubscription = new CompositeSubscription();
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }

    /**
     * A null subscription is ignored, and so is any subscription after onDestroy.
     */
    protected void subscribe(Subscription subscription) {
        if (null != subscription && null != compositeSubscription) {
            compositeSubscription.add(subscription);
        }
    }

    protected void unsubscribeAll() {
        if (null != compositeSubscription) {
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    /**
     * Shows the shared loading overlay centred over the fragment's root view. Only a
     * RelativeLayout or FrameLayout root can hold it; with any other root, or before the view
     * exists, nothing appears. Any exception is logged, not rethrown.
     */
    protected void showCommonLoading(boolean show) {
        try {
            if (show) {
                if (null == rlCommonLoading) {
                    rlCommonLoading = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.view_common_loading, null);
                } else {
                    ViewGroup parentView = (ViewGroup) rlCommonLoading.getParent();
                    if (null != parentView) {
                        parentView.removeView(rlCommonLoading);
                    }
                }
                View rootView = getView();
                if (rootView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    ((RelativeLayout) rootView).addView(rlCommonLoading, params);
                    rlCommonLoading.setVisibility(View.VISIBLE);
                } else if (rootView instanceof FrameLayout) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    ((FrameLayout) rootView).addView(rlCommonLoading, params);
                    rlCommonLoading.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != rlCommonLoading) {
                    ViewGroup parentView = (ViewGroup) rlCommonLoading.getParent();
                    if (null != parentView) {
                        parentView.removeView(rlCommonLoading);
                    }
                    rlCommonLoading.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Lg.e("通用loading异常", e);
        }
    }
}
