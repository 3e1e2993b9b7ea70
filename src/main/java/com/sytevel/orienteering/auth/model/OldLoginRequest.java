/*
 * POST request to the address from Urls.getOldLoginUrl, whose reply is typed as OldLoginResponse
 * and handed to the callback given to the constructor. The five @RequestParameter fields are
 * public so that LoginModel.login can assign them before it calls exec().
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 登录的网络请求
 *
 */
public class OldLoginRequest extends OtRequest<OldLoginResponse> {

    /**
     * Annotated fields are the request's parameters; each stays null until the caller assigns it.
     */
    @RequestParameter
    public String nationCode;

    @RequestParameter
    public String mobile;

    @RequestParameter
    public String verifyKey;

    @RequestParameter
    public String verifyCode;

    @RequestParameter
    public String pwd;

    public OldLoginRequest(IRequestCallBack<OldLoginResponse> callBack) {
        super(OldLoginResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getOldLoginUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

}
