/*
 * Describes the GET call for an image code. It has no annotated parameters, so only the URL from
 * Urls.getImgCodeUrl and the callback define it.
 */
package com.sytevel.orienteering.account.regist.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ImgCodeRequest extends OtRequest<ImgCodeResponse> {
    public ImgCodeRequest(IRequestCallBack<ImgCodeResponse> reqCallBack) {
        super(ImgCodeResponse.class, reqCallBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getImgCodeUrl();
    }

    @Override
    protected String getReqMethod() {
        return "GET";
    }
}
