/*
 * Describes the POST that reports one check point as reached, with every field filled by
 * OtStartModel.reachCheckPoint. The position, coordinates and timestamp are sent as strings, while
 * answered stays an int.
 */
package com.sytevel.orienteering.main.run.ot.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 打卡点抵达状态请求
 */

public class ReachCheckPointRequest extends OtRequest<ReachCheckPointResponse> {
    @RequestParameter
    public String actOrderNo;

    @RequestParameter
    public String pointId;

    /**
     * The position index as decimal text, converted from the int that the caller passes.
     */
    @RequestParameter
    public String positionIndex;

    //即startLat
    @RequestParameter
    public String lat;

    //即startLng
    @RequestParameter
    public String lng;

    /**
     * Milliseconds as text: server time when known, otherwise the device clock.
     */
    @RequestParameter
    public String timestamp;

    /**
     * Set from the type argument of OtStartModel.reachCheckPoint; the offline batch always uses 1.
     */
    @RequestParameter
    public int answered;

    public ReachCheckPointRequest(IRequestCallBack<ReachCheckPointResponse> callBack) {
        super(ReachCheckPointResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getReachCheckPointUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
