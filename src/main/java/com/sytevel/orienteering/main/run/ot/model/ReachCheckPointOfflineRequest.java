/*
 * Carries a batch of offline check-point arrivals, built by OtModel.reachMultiOfflinePoints, as a
 * POST to the offline reach URL; the reply is parsed into the same ReachCheckPointResponse as the
 * single-point request.
 */
package com.sytevel.orienteering.main.run.ot.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

import org.json.JSONArray;

/**
 * 打卡点抵达状态请求
 */

public class ReachCheckPointOfflineRequest extends OtRequest<ReachCheckPointResponse> {

    /**
     * Each element holds actOrderNo, pointId as a long, positionIndex, lat, lng, timestamp and
     * answered.
     */
    @RequestParameter
    public JSONArray reachCheckPointReqList;

    public ReachCheckPointOfflineRequest(IRequestCallBack<ReachCheckPointResponse> callBack) {
        super(ReachCheckPointResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getReachCheckPointOfflineUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
