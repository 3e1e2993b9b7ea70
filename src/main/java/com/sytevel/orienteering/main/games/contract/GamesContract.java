/*
 * Defines the games screen's view/presenter pair. The presenter starts the hot-list and
 * top-activity loads and returns their Subscriptions, and the view receives the results along with
 * loading and error states.
 */
package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.main.home.contract.ActListResponse;

import rx.Subscription;

public interface GamesContract {

    interface View {
        void showCommonLoading(boolean bShow);

        void showErrorView();

        void onLoadHotActivityInfo(ActListResponse response);

        void onLoadTopAct(TopActResponse response);
    }

    interface Presenter {
        Subscription loadHotActList(String province, String page);

        Subscription loadTopAct();
    }

}
