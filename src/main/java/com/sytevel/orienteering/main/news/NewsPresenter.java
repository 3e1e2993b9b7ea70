/*
 * Keeps the growing list of loaded news items and fetches the next page after the last item's id.
 * Each new page is appended and the whole list is pushed to the view. Only one request runs at a
 * time: loadNews hands back the in-flight Subscription instead of starting another. Requests run
 * on the io scheduler and results arrive on the main thread. Failures show the empty view only
 * while no items are loaded.
 */
package com.sytevel.orienteering.main.news;

import android.content.Context;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.news.model.NewsResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能: 新闻Presenter
 */

class NewsPresenter implements NewsContract.Presenter {
    private Context mContext;
    private NewsContract.View mView;
    private NewsModel mModel;

    /**
     * Every item loaded so far, in page order; its last id drives the next request, and it is only
     * ever appended to.
     */
    private List<NewsResponse.NewsItem> newsItems;

    /** The page request in flight, if any. */
    private Subscription loading;

    NewsPresenter(Context context, NewsContract.View view) {
        newsItems = new ArrayList<>();
        mContext = context;
        mView = view;
        mModel = new NewsModel();
    }

    @Override
    public Subscription loadNews() {
        // While a page is on its way, another request would ask for the same page again.
        if (loading != null && !loading.isUnsubscribed()) {
            return loading;
        }
        // A finished request counts as unsubscribed, because RxJava's subscribe unsubscribes after
        // onCompleted or onError, so the next call gets past the check above.
        String lastNewsId;
        if (newsItems.isEmpty()) {
            lastNewsId = null;
        } else {
            // With 10 items loaded, the id at index 9 asks for what comes after it.
            lastNewsId = newsItems.get(newsItems.size() - 1).id;
        }

        // Storing the subscription in loading lets the guard above see this request until it
        // terminates.
        return loading = mModel.loadNews(lastNewsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NewsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("加载新闻异常", e);
                        // Errors after the first page leave the shown items untouched; scrolling
                        // to the bottom again retries.
                        if (newsItems.isEmpty()) {
                            mView.showEmptyView();
                        }
                    }

                    @Override
                    public void onNext(NewsResponse newsResponse) {
                        if (newsResponse.isOK()) {
                            Lg.d("加载新闻成功");
                            // A successful response without data or list is treated as having
                            // nothing to show, and the view is not called.
                            if (newsResponse.data != null && newsResponse.data.newsList != null) {
                                Collections.addAll(newsItems, newsResponse.data.newsList);
                                mView.notifyLoadNewsSuccess(newsItems);
                            }
                        } else {
                            if (newsItems.isEmpty()) {
                                mView.showEmptyView();
                            }
                        }
                    }
                });
    }
}
