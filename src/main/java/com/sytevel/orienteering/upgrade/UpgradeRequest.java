/*
 * Describes the check-update call: it POSTs the installed version name and a fixed platform value
 * of 2 to the check-update URL, and the reply is delivered to the callback typed as
 * UpgradeResponse.
 */
package com.sytevel.orienteering.upgrade;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class UpgradeRequest extends OtRequest<UpgradeResponse> {

    @RequestParameter
    public String appversion;

    @RequestParameter
    public int platform = 2;

    public UpgradeRequest(IRequestCallBack<UpgradeResponse> callback) {
        super(UpgradeResponse.class, callback);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getCheckUpdateUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
