/*
 * Request for the signed-in user's order list: it is sent with the POST method to
 * Urls.getMyOrderUrl(), takes no parameters of its own, and the reply is handled as
 * GetMyOrderResponse.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 获取我的订单列表. The session goes in OtRequest's default headers.
 */
public class GetMyOrderRequest extends OtRequest<GetMyOrderResponse> {

    public GetMyOrderRequest(IRequestCallBack<GetMyOrderResponse> callBack) {
        super(GetMyOrderResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getMyOrderUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
