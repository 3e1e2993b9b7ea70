/*
 * POST request to the address from Urls.getSendSmsUrl, whose reply is typed as SendSmsResponse and
 * handed to the callback given to the constructor. The five @RequestParameter fields are public so
 * that LoginModel.getSmsCode can assign them before it calls exec().
 */
package com.sytevel.orienteering.auth.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

/**
 * 发送短信验证码的网络请求
 *
 */
public class SendSmsRequest extends OtRequest<SendSmsResponse> {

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
    public String smsType;

    public SendSmsRequest(IRequestCallBack<SendSmsResponse> callBack) {
        super(SendSmsResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getSendSmsUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }

}
