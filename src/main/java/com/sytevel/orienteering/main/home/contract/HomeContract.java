/*
 * Pairs the home screen's view callbacks with a presenter whose load methods each return the rx
 * Subscription they start, so the caller can hold or cancel it.
 */
package com.sytevel.orienteering.main.home.contract;

import com.sytevel.orienteering.main.run.model.OtListResponse;

import rx.Subscription;

/**
 * 契约类，描述MVP关系
 */
public interface HomeContract {

    public interface View {
        void onLoadHomeRunInfo(HomeRunInfoResponse response);

        void onLoadHotActivityInfo(ActListResponse response);

        void onLoadMyActivityInfo(OtListResponse response);

        void showGameListEmptyView();
    }

    public interface Presenter {
        Subscription loadHomeRunInfo();

        Subscription loadHotActivityInfo();

        Subscription loadMyActivityInfo(String session);
    }

}
