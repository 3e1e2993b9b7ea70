/*
 * Links the news view and presenter: loadNews returns a Subscription for the caller, and the view
 * either receives loaded items or shows its empty state.
 */
package com.sytevel.orienteering.main.news;

import com.sytevel.orienteering.main.news.model.NewsResponse;

import java.util.List;

import rx.Subscription;

public interface NewsContract {
    interface View {
        /**
         * 加载新闻成功
         * @param newsItemList 新闻条目列表
         */
        void notifyLoadNewsSuccess(List<NewsResponse.NewsItem> newsItemList);

        /**
         * 出现空视图
         */
        void showEmptyView();
    }

    interface Presenter {

        /**
         * 加载新闻
         */
        Subscription loadNews();
    }
}
