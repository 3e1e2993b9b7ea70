/*
 * Describes the POST that uploads one run. The run type, order number and route JSON are its
 * annotated request parameters, and the reply type given to OtRequest is UploadTrackResponse.
 */
package com.sytevel.orienteering.main.run.run.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

import org.json.JSONObject;

public class UploadTrackRequest extends OtRequest<UploadTrackResponse> {

    @RequestParameter
    public String runType;
    @RequestParameter
    public String actOrderNo;
    /**
     * Set by RunModel from a RouteUploadEntity through Gson before exec() is called.
     */
    @RequestParameter
    public JSONObject route;

    public UploadTrackRequest(IRequestCallBack<UploadTrackResponse> callBack) {
        super(UploadTrackResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getUploadRouteInfoUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
