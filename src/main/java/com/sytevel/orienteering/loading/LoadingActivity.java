/*
 * Runs the splash screen, which shows an ad image and moves on to the main page after a
 * three-second countdown or when skip is tapped. onCreate builds the views, starts the countdown,
 * then creates the presenter and subscribes its ad request; both subscriptions go to the base
 * class's subscribe. The presenter calls setAdImage back when an ad image loads, and a tap on that
 * image asks the presenter to open the ad's link.
 */
package com.sytevel.orienteering.loading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.nav.IPageJumper;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoadingActivity extends BaseRxFragmentActivity implements
        LoadingContract.View, View.OnClickListener {

    /**
     * Created in initData, after the click listeners are set, so it is null until onCreate
     * finishes.
     */
    private LoadingContract.Presenter mPresenter;

    /**
     * Made visible by setAdImage; tapping it forwards to the presenter's gotoAd.
     */
    private ImageView ivAd;

    /**
     * Hidden as soon as an ad image is shown.
     */
    private ImageView ivBanner;
    /**
     * Shows the seconds left and doubles as the skip button.
     */
    private TextView tvSkipAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // Launched again from the launcher while the app is already running: just bring the existing task forward
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent
                        .ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // initView must run before startCountDown because each tick writes into tvSkipAd;
        // returning early above means no countdown or ad request ever starts.
        initView();
        startCountDown();
        initData();
        Lg.d("LoadingActivity启动");
    }

    private void initData() {
        mPresenter = new LoadingPresenter(this, this);
        subscribe(mPresenter.getLoadingAdInfo());
    }

    private void startCountDown() {
        // interval emits 0, 1, 2 one second apart, take(3) ends the stream, and the map turns them
        // into 2, 1, 0, so the label counts 2, 1, 0 and the last tick, about three seconds in,
        // navigates.
        subscribe(Observable.interval(1, TimeUnit.SECONDS)
                .take(3)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 2 - aLong;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Lg.d("倒计时：" + aLong);
                        tvSkipAd.setText(getResources().getString(R.string.skip_ad,
                                aLong));
                        // Only the final value, 0, passes this check.
                        if (aLong <= 0) {
                            gotoMain();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed countdown is only logged; the screen then stays until skip is
                        // tapped.
                        Lg.e("启动页倒计时异常", throwable);
                    }
                }));
    }

    private void initView() {
        ivAd = (ImageView) findViewById(R.id.iv_ad);
        ivAd.setOnClickListener(this);
        ivBanner = (ImageView) findViewById(R.id.iv_banner);
        tvSkipAd = (TextView) findViewById(R.id.tv_skip_ad);
        tvSkipAd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad:
                mPresenter.gotoAd();
                break;
            case R.id.tv_skip_ad:
                gotoMain();
                break;
            default:
                break;
        }
    }

    private void gotoMain() {
        // The launch URI is only logged here and is not passed on to the main page.
        if (getIntent().getData() != null) {
            Lg.d("uri is " + getIntent().getDataString());
        }
        IPageJumper.Factory.newInstance().gotoMain(this);
        // Finishing removes the splash so Back from the main page does not return to it.
        finish();
    }

    @Override
    public void setAdImage(Bitmap bitmap) {
        Lg.d("setAdImage");
        ivAd.setImageBitmap(bitmap);
        // The banner and the ad image swap places once a bitmap arrives.
        ivBanner.setVisibility(View.GONE);
        ivAd.setVisibility(View.VISIBLE);
    }
}
