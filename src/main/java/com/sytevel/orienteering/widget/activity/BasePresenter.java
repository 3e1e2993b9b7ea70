/*
 * Presenter base that builds its model at construction time. It holds a view and an assist view
 * only between attachView and detachView, so getView and getAssistView return null outside that
 * window.
 */
package com.sytevel.orienteering.widget.activity;

public abstract class BasePresenter<T extends IView, M extends IModel> implements IPresenter<T> {
    protected String modelType;
    private T mView;
    private M mModel;
    private IAssistView assistView;

    public BasePresenter() {
        this.mModel = this.initModel();
    }

    public BasePresenter(String modelType) {
        // modelType is set before initModel runs, so the model factory can read it.
        this.modelType = modelType;
        this.mModel = this.initModel();
    }

    public abstract M initModel();

    @Override
    public void attachView(T view, IAssistView assistView) {
        this.mView = view;
        this.assistView = assistView;
    }

    @Override
    public void detachView() {
        this.mView = null;
        this.assistView = null;
    }

    public T getView() {
        return mView;
    }

    public M getModel() {
        return this.mModel;
    }

    public IAssistView getAssistView() {
        return assistView;
    }

}
