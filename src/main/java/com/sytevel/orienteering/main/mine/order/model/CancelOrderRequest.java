/*
 * Request that cancels one order by its number: it is sent with the POST method to
 * Urls.getCancelOrderUrl(), and the reply is handled as GetCancelOrderResponse by the callback
 * given to the constructor.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 取消订单. The session goes in OtRequest's default headers.
 */
public class CancelOrderRequest extends OtRequest<GetCancelOrderResponse> {

    @RequestParameter
    public String orderNo;

    public CancelOrderRequest(IRequestCallBack<GetCancelOrderResponse> callBack) {
        super(GetCancelOrderResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getCancelOrderUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
