/*
 * Wraps one news page request in an Observable. Each subscription builds a NewsRequest for the
 * page after the given id, with page size 10, and executes it. The callback is turned into onNext
 * then onCompleted on success, or onError with the status's throwable on failure. Nothing is sent
 * until something subscribes.
 */
package com.sytevel.orienteering.main.news;

import com.sytevel.orienteering.libnet.BaseStatus;
import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.main.news.model.NewsRequest;
import com.sytevel.orienteering.main.news.model.NewsResponse;

import rx.Observable;
import rx.Subscriber;

/**
 * 功能: 新闻model
 */

class NewsModel {
    /**
     * 加载新闻
     *
     * @param lastNewsId 已加载的最后一条新闻id
     * @return 新闻信息
     */
    public Observable<NewsResponse> loadNews(final String lastNewsId) {
        // Observable.create defers the request, so the scheduler chosen by the caller decides
        // which thread runs exec.
        return Observable.create(new Observable.OnSubscribe<NewsResponse>() {
            @Override
            public void call(final Subscriber<? super NewsResponse> subscriber) {
                NewsRequest request = new NewsRequest(new IRequestCallBack<NewsResponse>() {
                    @Override
                    public void onResponse(BaseStatus status, NewsResponse response) {
                        // Drops the result if the subscriber has already unsubscribed, so no
                        // callbacks reach a subscriber that has left.
                        if (!subscriber.isUnsubscribed()) {
                            if (status.isSuccessful()) {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(status.getThrowable());
                            }
                        }
                    }
                });
                // The presenter passes null here when nothing is loaded yet.
                request.lastNewsId = lastNewsId;
                request.pageSize = 10;
                request.exec();
            }
        });
    }
}
