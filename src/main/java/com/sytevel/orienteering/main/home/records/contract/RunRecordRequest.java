/*
 * Builds the POST request for the run-record list, filtering by month and run type. It carries the
 * session key as a header rather than as a parameter, and delivers a RunRecordResponse to the
 * given callback.
 */
package com.sytevel.orienteering.main.home.records.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class RunRecordRequest extends OtRequest<RunRecordResponse>{
    @RequestParameter
    public String month;
    @RequestParameter
    public String runType;
    public String session;

    public RunRecordRequest(IRequestCallBack<RunRecordResponse> responseCallBack) {
        super(RunRecordResponse.class, responseCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getRunListUrl();
    }

    @Override
    protected void setDefaultReqHeader() {
        // The superclass defaults are applied first, so the sessionKey header is added alongside
        // them rather than replacing them.
        super.setDefaultReqHeader();
        addHead("sessionKey",session);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
