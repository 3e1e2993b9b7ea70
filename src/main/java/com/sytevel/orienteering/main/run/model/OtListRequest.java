/*
 * Describes the POST request that fetches the user's activity list, for a given set of status
 * codes. It sends the status array as a request parameter and the session value as a "sessionKey"
 * header. OtListResponse.class is passed to the base request as the response type for the
 * callback.
 */
package com.sytevel.orienteering.main.run.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class OtListRequest extends OtRequest<OtListResponse> {

    @RequestParameter
    public int[] status;
    public String session;

    public OtListRequest(IRequestCallBack<OtListResponse> iRequestCallBack) {
        super(OtListResponse.class, iRequestCallBack);
    }

    @Override protected String getReqUrl() {
        return Urls.getMyActListUrl();
    }

    @Override protected void setDefaultReqHeader() {
        // The base headers are set first, then the session header is added to them.
        super.setDefaultReqHeader();
        addHead("sessionKey", session);
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

}
