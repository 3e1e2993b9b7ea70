/*
 * Feedback a presenter can show through its view: plain, success and failure toasts, by text or
 * resource id, and a loading bar.
 */
package com.sytevel.orienteering.widget.activity;

public interface IAssistView {

    void showToast(String message);

    void showToastOk(String message);

    void showToastOk(int resId);

    void showToastFail(String message);

    void showToastFail(int resId);

    void showLoadingBar();

    void showLoadingBar(String message);

    void dismissLoadingBar();
}
