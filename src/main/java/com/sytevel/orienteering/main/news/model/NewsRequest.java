/*
 * Describes the news page request: a POST to the app news url. The caller sets its
 * @RequestParameter fields, the last loaded id and the page size, before exec. It is built with
 * NewsResponse as its response type and the given callback.
 */
package com.sytevel.orienteering.main.news.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 功能: 加载新闻
 */

public class NewsRequest extends OtRequest<NewsResponse> {
    @RequestParameter
    public String lastNewsId;

    @RequestParameter
    public int pageSize;

    public NewsRequest(IRequestCallBack<NewsResponse> callback) {
        super(NewsResponse.class, callback);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getAppNewsUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
