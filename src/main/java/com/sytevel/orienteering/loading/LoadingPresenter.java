/*
 * Picks the splash ad and loads its image. getLoadingAdInfo first tries the ad list cached as JSON
 * in shared preferences, then fetches a fresh list on an io thread and receives it on the main
 * thread. Each list goes through loadImage, which selects at most one ad per presenter, remembers
 * it for gotoAd and requests its image, whose listener calls the view's setAdImage. A successful
 * fetch also overwrites the cache, so the newest list is available at the next launch.
 */
package com.sytevel.orienteering.loading;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.nav.IPageJumper;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class LoadingPresenter implements LoadingContract.Presenter {
    private Activity mActivity;

    private LoadingContract.View mView;

    /**
     * Set once an ad is chosen; after that every loadImage call, cached or remote, selects nothing
     * more.
     */
    private volatile boolean mHasSet = false;

    private MyImageListener mImageListener;

    /**
     * The chosen ad; gotoAd does nothing while it is null.
     */
    private LoadingAdInfoResponse.AdInfoItem mAdInfoItem;

    public LoadingPresenter(Activity activity, LoadingContract.View view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public Subscription getLoadingAdInfo() {
        Lg.d("拉取启动页广告信息开始");
        LoadingAdInfoResponse fromCache = null;
        // Shared preference file "loading", key "ad_info", holds the JSON written by
        // getRemoteAdInfo; the empty default means nothing is cached.
        String jsonString = ILibStorageContract.Factory.getSingleInstance()
                .getSharedPreference(mActivity, "loading")
                .get("ad_info", "");

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                fromCache = new Gson().fromJson(jsonString, LoadingAdInfoResponse.class);
            } catch (Exception e) {
                Lg.e("转换ADInfo异常", e);
            }
        }

        // Show the cached ad right away, then refresh from the server
        loadImage(fromCache);
        // The request is sent on an io thread and results reach the main thread; the returned
        // Subscription lets the caller unsubscribe, after which the callback drops any response.
        return getRemoteAdInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoadingAdInfoResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("拉取启动页广告信息异常", e);
                    }

                    @Override
                    public void onNext(LoadingAdInfoResponse loadingAdInfoResponse) {
                        Lg.d("拉取启动页广告信息成功");
                        // If the cached list already produced an ad, mHasSet makes this call a
                        // no-op and the fresh list only serves the next launch.
                        loadImage(loadingAdInfoResponse);
                    }
                });
    }

    @Override
    public void gotoAd() {
        if (mAdInfoItem != null) {
            IPageJumper.Factory.newInstance()
                    .putExtra("extra_url", mAdInfoItem.url)
                    .gotoCommonWebView(mActivity);
        }
    }

    private Observable<LoadingAdInfoResponse> getRemoteAdInfo() {
        // Nothing is sent until subscription, and each subscription sends a new request.
        return Observable.create(new Observable.OnSubscribe<LoadingAdInfoResponse>() {
            @Override
            public void call(final Subscriber<? super LoadingAdInfoResponse> subscriber) {
                LoadingAdInfoRequest request = new LoadingAdInfoRequest(new
                        IRequestCallBack<LoadingAdInfoResponse>() {
                            @Override
                            public void onResponse(BaseStatus baseStatus,
                                                   LoadingAdInfoResponse response) {
                                // A response that arrives after unsubscription is neither cached
                                // nor emitted.
                                if (!subscriber.isUnsubscribed()) {
                                    if (baseStatus.isSuccessful()) {
                                        // The cache is written before onNext, whether or not this
                                        // launch ends up showing an ad from the fresh list.
                                        ILibStorageContract.Factory
                                                .getSingleInstance()
                                                .getSharedPreference(mActivity, "loading")
                                                .put("ad_info", new Gson().toJson(response));
                                        subscriber.onNext(response);
                                        subscriber.onCompleted();
                                    } else {
                                        // A failed status ends the stream through onError, which
                                        // the subscriber above only logs.
                                        subscriber.onError(baseStatus.getThrowable());
                                    }
                                }

                            }
                        });

                request.exec();
            }
        });
    }

    /**
     * Loads the image of the first ad whose time range contains the current time, once per presenter.
     */
    private void loadImage(LoadingAdInfoResponse infoResponse) {
        // A null response, a null data or a null list all leave state untouched.
        if (infoResponse != null && infoResponse.data != null && infoResponse
                .data.adInfo != null) {
            WeakReference<LoadingContract.View> weakRef = new
                    WeakReference<>(mView);
            for (LoadingAdInfoResponse.AdInfoItem item : infoResponse.data.adInfo) {
                if (mHasSet) {
                    break;
                }

                long now = System.currentTimeMillis();
                // The window is half-open and read as milliseconds: with startTime 1000 and
                // endTime 2000, now 1999 selects the ad but now 2000 does not.
                if (now >= item.startTime && now < item.endTime) {
                    // Set before the image request, so if the image then fails no other ad from
                    // any list is tried.
                    mHasSet = true;
                    mAdInfoItem = item;
                    // Kept in a field so the presenter holds a reference to the listener for as
                    // long as it lives.
                    mImageListener = new MyImageListener(weakRef);
                    ILibStorageContract.Factory.getSingleInstance()
                            .getImageCacheManager().getImage(item.imageUrl,
                            mImageListener);
                }
            }
        }
    }

    /**
     * Static and reaching the view only through the weak reference, so it holds no direct
     * reference to the presenter or the view.
     */
    private static class MyImageListener implements ImageLoader.ImageListener {

        private WeakReference<LoadingContract.View> mViewRef;

        public MyImageListener(WeakReference<LoadingContract.View> viewRef) {
            mViewRef = viewRef;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
            // If the view has been cleared the image is dropped and only logged; the boolean
            // argument is not read.
            LoadingContract.View view = mViewRef.get();
            if (view == null) {
                Lg.d("view==null");
            }
            if (view != null) {
                view.setAdImage(imageContainer.getBitmap());
                Lg.d("加载首页广告图片成功");
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Image failures are only logged, leaving the banner in place.
            Lg.e("加载首页广告图片异常", volleyError);
        }
    }
}
