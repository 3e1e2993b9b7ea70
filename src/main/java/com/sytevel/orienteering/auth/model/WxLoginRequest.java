/*
 * Login request whose only parameter is the public code field. It goes by POST to the address from
 * Urls, and the reply is typed as WxLoginResponse for the callback.
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 微信登录: sends the code of the WeChat authorisation to the server.
 */
public class WxLoginRequest extends OtRequest<WxLoginResponse> {

    /**
     * SendAuth.Resp.code
     */
    @RequestParameter
    public String code;

    public WxLoginRequest(IRequestCallBack<WxLoginResponse> callBack) {
        super(WxLoginResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getWxLogin();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
