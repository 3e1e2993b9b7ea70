/*
 * Request type paired with LoginResponse; its constructor passes that class and the caller's
 * callback up to OtRequest, and the two overrides supply the URL and HTTP method.
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;

/**
 * 登录接口
 *
 */

public class LoginRequest extends OtRequest<LoginResponse> {

    public LoginRequest(IRequestCallBack<LoginResponse> callBack) {
        super(LoginResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return null;
    }

    @Override
    protected String getReqMethod() {
        return null;
    }

}
