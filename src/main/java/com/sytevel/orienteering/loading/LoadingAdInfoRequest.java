/*
 * Describes the ad-info call for the network layer: a POST to the loading-ad URL whose reply is
 * parsed into LoadingAdInfoResponse and handed to the given callback.
 */
package com.sytevel.orienteering.loading;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class LoadingAdInfoRequest extends OtRequest<LoadingAdInfoResponse> {
    public LoadingAdInfoRequest(IRequestCallBack<LoadingAdInfoResponse>
                                        requestCallBack) {
        super(LoadingAdInfoResponse.class, requestCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getLoadingAdInfoUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
