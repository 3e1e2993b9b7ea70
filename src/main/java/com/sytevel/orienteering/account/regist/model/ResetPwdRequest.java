/*
 * Describes the POST password-reset call. Like RegistRequest it sends smsToken, nationCode, mobile
 * and pwd, but to the URL from Urls.getResetPwdUrl, and it reports through a ResetPwdResponse
 * callback.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ResetPwdRequest extends OtRequest<ResetPwdResponse> {
    @RequestParameter
    public String smsToken;
    @RequestParameter
    public String nationCode;
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String pwd;

    public ResetPwdRequest(IRequestCallBack<ResetPwdResponse> reqCallBack) {
        super(ResetPwdResponse.class, reqCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getResetPwdUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
