/*
 * Holds the activity and the map view for RunMapContract and does nothing beyond storing them in
 * its constructor.
 */
package com.sytevel.orienteering.main.run.run;

import android.app.Activity;

import com.sytevel.orienteering.main.run.run.contract.RunMapContract;

public class RunMapPresenter implements RunMapContract.Presenter {
    private Activity mActivity;
    private RunMapContract.View mView;

    public RunMapPresenter(Activity activity, RunMapContract.View view) {
        mActivity = activity;
        mView = view;
    }

}
