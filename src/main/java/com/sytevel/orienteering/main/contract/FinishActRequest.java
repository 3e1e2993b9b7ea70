/*
 * Builds a POST request to the finish-activity URL whose reply is parsed as FinishActResponse.
 * actOrderNo is marked as a request parameter, while session is not annotated and goes into the
 * sessionKey header, so callers set both before running it.
 */
package com.sytevel.orienteering.main.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class FinishActRequest extends OtRequest<FinishActResponse> {
    @RequestParameter
    public String actOrderNo;
    public String session;

    public FinishActRequest(IRequestCallBack<FinishActResponse> callBack) {
        super(FinishActResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getFinishActUrl();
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
}
