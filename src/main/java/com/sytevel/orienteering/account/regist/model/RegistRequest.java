/*
 * Describes the POST sign-up call. Its four annotated fields send the smsToken, nation code,
 * mobile and password, and the parsed reply reaches the constructor's callback as a
 * RegistResponse.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class RegistRequest extends OtRequest<RegistResponse> {
    @RequestParameter
    public String smsToken;
    @RequestParameter
    public String nationCode;
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String pwd;

    public RegistRequest(IRequestCallBack<RegistResponse> reqCallBack) {
        super(RegistResponse.class, reqCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getRegistUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
