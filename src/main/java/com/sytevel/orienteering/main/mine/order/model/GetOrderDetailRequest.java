/*
 * Request for one order's details by its number: it is sent with the POST method to
 * Urls.getOrderDetail(), and the reply is handled as GetOrderDetailResponse by the given callback.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 获取订单详情. The session goes in OtRequest's default headers.
 */
public class GetOrderDetailRequest extends OtRequest<GetOrderDetailResponse> {

    @RequestParameter
    public String orderNo;

    public GetOrderDetailRequest(IRequestCallBack<GetOrderDetailResponse> callBack) {
        super(GetOrderDetailResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getOrderDetail();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
