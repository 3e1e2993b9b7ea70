/*
 * Describes the POST request for an activity's status (start, pre-race countdown, post-race
 * statistics), sending actOrderNo and the caller's session; OtStartModel.loadActStatusInfo fills
 * both fields and then calls exec().
 */
package com.sytevel.orienteering.main.run.ot.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 赛事详情状态请求(赛事开始 & 赛前倒计时 & 赛后统计)
 */

public class ActStatusInfoRequest extends OtRequest<ActStatusInfoResponse> {
    @RequestParameter
    public String actOrderNo;

    public String session;

    public ActStatusInfoRequest(IRequestCallBack<ActStatusInfoResponse> callBack) {
        super(ActStatusInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getActStatusInfoUrl();
    }

    @Override
    protected void setDefaultReqHeader() {
        // The base headers are set first, and sessionKey is then added next to them.
        super.setDefaultReqHeader();
        addHead("sessionKey", session);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
