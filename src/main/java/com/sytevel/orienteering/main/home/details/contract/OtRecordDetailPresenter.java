/*
 * Implements the method-free presenter interface and only stores the context and view given to its
 * constructor.
 */
package com.sytevel.orienteering.main.home.details.contract;

import android.content.Context;

public class OtRecordDetailPresenter implements OtRecordDetailContract.Presenter {
  private Context mContext;
  private OtRecordDetailContract.View mView;

  public OtRecordDetailPresenter(Context context, OtRecordDetailContract.View view) {
    this.mContext = context;
    this.mView = view;
  }
}
