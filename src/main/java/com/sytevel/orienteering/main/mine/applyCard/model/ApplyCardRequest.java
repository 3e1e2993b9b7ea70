/*
 * Sends a POST to the apply-card URL and has the response parsed into ApplyCardResponse, which is
 * handed to the given callback.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ApplyCardRequest extends OtRequest<ApplyCardResponse> {

    public ApplyCardRequest(IRequestCallBack<ApplyCardResponse> callBack) {
        // The class token tells the base request which type to deserialize the response body into.
        super(ApplyCardResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getApplyCardUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

}
