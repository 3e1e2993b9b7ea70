/*
 * Requests an upload token by POST to the URL from Urls.getQiNiuToken. It carries no request
 * parameters and delivers a QiNiuTokenResponse to its callback.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class QiNiuTokenRequest extends OtRequest<QiNiuTokenResponse> {

    public QiNiuTokenRequest(IRequestCallBack<QiNiuTokenResponse> callBack) {
        super(QiNiuTokenResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getQiNiuToken();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
