/*
 * Defines the profile-update call for the OtRequest base: five fields marked as request
 * parameters, the URL from Urls.getModifyUserInfoUrl and the POST method. Results are typed as
 * ModifyUserInfoResponse.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ModifyUserInfoRequest extends OtRequest<ModifyUserInfoResponse> {

    @RequestParameter public String nickName;
    @RequestParameter public String avatar;
    @RequestParameter public int sex;
    @RequestParameter public int height;
    @RequestParameter public int weight;

    /**
     * The callback receives the outcome status together with the typed response.
     */
    public ModifyUserInfoRequest(IRequestCallBack<ModifyUserInfoResponse> callBack) {
        super(ModifyUserInfoResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getModifyUserInfoUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
