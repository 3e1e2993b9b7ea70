/*
 * Response body for a news page: data wraps the newsList array, and each item's id, url, image,
 * title, tags and time feed paging and rows.
 */
package com.sytevel.orienteering.main.news.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * 功能: 加载新闻响应数据
 */

public class NewsResponse extends OtResponse {
    public Data data;


    public static class Data {
        public NewsItem[] newsList;
    }

    public static class NewsItem {
        public String id;
        public String image;
        public String title;
        public String url;
        public String[] tags;
        public long time;
    }
}
