/*
 * Base activity for the MVP screens. onCreate builds the presenter and attaches this activity as
 * both its view and its assist view. onDestroy detaches it. Subclasses supply the presenter and
 * the remaining IAssistView methods.
 */
package com.sytevel.orienteering.widget.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

public abstract class BaseMVPActivity<P extends BasePresenter> extends BaseRxFragmentActivity implements IView, IAssistView {
    protected String TAG = this.getClass().getName();
    protected Context context = this;
    private P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null presenter is allowed, and getPresenter then returns null.
        mPresenter = initPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so subscriptions are cancelled before the view is detached.
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    public abstract P initPresenter();

    protected P getPresenter() {
        return mPresenter;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
