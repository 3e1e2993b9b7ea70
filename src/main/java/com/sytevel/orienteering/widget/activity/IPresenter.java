/*
 * Presenter contract: bind a view and an assist view, then release both on detach.
 */
package com.sytevel.orienteering.widget.activity;

public interface IPresenter<T extends IView> {

    void attachView(T view, IAssistView assistView);

    void detachView();

}
