/*
 * Groups a View interface and a Presenter interface, neither of which declares any method.
 */
package com.sytevel.orienteering.main.home.details.contract;

public interface OtRecordDetailContract {

  interface View {

  }

  interface Presenter {

  }
}
