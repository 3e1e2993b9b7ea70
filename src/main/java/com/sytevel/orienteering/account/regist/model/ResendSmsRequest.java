/*
 * Describes the POST call that sends an SMS again. Its annotated fields carry verifyToken, mobile,
 * nationCode and smsType, and both models choose the smsType for each flow before calling exec.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ResendSmsRequest extends OtRequest<ResendSmsResponse> {
    @RequestParameter
    public String verifyToken;
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String nationCode;
    @RequestParameter
    public String smsType;

    public ResendSmsRequest(IRequestCallBack<ResendSmsResponse> reqCallBack) {
        super(ResendSmsResponse.class, reqCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getResendSmsUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
