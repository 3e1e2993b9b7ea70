/*
 * POST request for the user's cumulative run totals, which sends the session as a header and
 * parses the reply into HomeRunInfoResponse.
 */
package com.sytevel.orienteering.main.home.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/***
 * 加载首页的用户累计运动数据请求类
 */
public class HomeRunInfoRequest extends OtRequest<HomeRunInfoResponse> {

    public HomeRunInfoRequest(IRequestCallBack<HomeRunInfoResponse> callBack) {
        super(HomeRunInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getHomeRunInfoUrl();
    }

    @Override
    protected void setDefaultReqHeader() {
        super.setDefaultReqHeader();
        addHead("sessionKey", session);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    public String session;
}
