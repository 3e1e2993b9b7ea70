/*
 * Request that deletes one order by its number: it is sent with the POST method to
 * Urls.getDelOrderUrl(), and the reply is handled as GetDelOrderResponse by the callback given to
 * the constructor.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 删除订单. The session goes in OtRequest's default headers.
 */
public class DelOrderRequest extends OtRequest<GetDelOrderResponse> {

    @RequestParameter
    public String orderNo;

    public DelOrderRequest(IRequestCallBack<GetDelOrderResponse> callBack) {
        super(GetDelOrderResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getDelOrderUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
