/*
 * Describes the POST request that fetches a page of activities, parsed into ActListResponse and
 * passed to the given callback; HomeModel.getActList fills the four annotated fields and then
 * calls exec.
 */
package com.sytevel.orienteering.main.home.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 用于获取最新的活动列表信息
 */
public class ActListRequest extends OtRequest<ActListResponse> {
    public ActListRequest(IRequestCallBack<ActListResponse> callBack) {
        super(ActListResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getActListUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

    /***
     * 第几页的活动id，即上一页的活动id
     */
    @RequestParameter
    public String lastActId;
    /***
     * 期望有多少条活动
     */
    @RequestParameter
    public String pageSize;
    /**
     * Province and city are passed through unchanged from getActList and may be null.
     */
    @RequestParameter
    public String province;
    @RequestParameter
    public String city;

}
