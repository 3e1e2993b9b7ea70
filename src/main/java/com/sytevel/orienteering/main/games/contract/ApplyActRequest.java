/*
 * Describes the POST request for applying to an activity, with the URL taken from Urls. The four
 * @RequestParameter fields carry the ids, the name and the apply code, and the reply is parsed as
 * ApplyActResponse.
 */
package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ApplyActRequest extends OtRequest<ApplyActResponse> {

    @RequestParameter
    public String actId;
    @RequestParameter
    public String actLevelId;
    @RequestParameter
    public String actName;
    @RequestParameter
    public String applyCode;

    public ApplyActRequest(IRequestCallBack<ApplyActResponse> callBack) {
        super(ApplyActResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getApplyActUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
