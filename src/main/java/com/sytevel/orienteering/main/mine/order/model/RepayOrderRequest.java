/*
 * Request to pay again for an existing order by its number: it is sent with the POST method to
 * Urls.getRepayOrderUrl(), and the reply is handled as ApplyActResponse, the type the
 * activity-apply call uses.
 */
package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.main.games.contract.ApplyActResponse;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 重新支付订单. The session goes in OtRequest's default headers.
 */
public class RepayOrderRequest extends OtRequest<ApplyActResponse> {

    @RequestParameter
    public String orderNo;

    public RepayOrderRequest(IRequestCallBack<ApplyActResponse> callBack) {
        super(ApplyActResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getRepayOrderUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
