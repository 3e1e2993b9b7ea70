/*
 * Requests the current user's profile by POST to the URL from Urls.getUserInfoUrl. It carries no
 * request parameters and delivers a UserInfoResponse to its callback.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class UserInfoRequest extends OtRequest<UserInfoResponse> {

    public UserInfoRequest(IRequestCallBack<UserInfoResponse> callBack) {
        super(UserInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getUserInfoUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
