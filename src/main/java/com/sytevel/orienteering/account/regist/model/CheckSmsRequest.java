/*
 * Describes the POST call that checks an SMS code: the four annotated fields carry the code,
 * mobile number, nation code and SMS type, and the callback given to the constructor receives the
 * parsed CheckSmsResponse.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class CheckSmsRequest extends OtRequest<CheckSmsResponse> {
    @RequestParameter
    public String smsCode;
    @RequestParameter
    public String nationCode;
    @RequestParameter
    public String mobile;
    @RequestParameter
    public String smsType;

    public CheckSmsRequest(IRequestCallBack<CheckSmsResponse> reqCallBack) {
        super(CheckSmsResponse.class, reqCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getCheckSmsUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
