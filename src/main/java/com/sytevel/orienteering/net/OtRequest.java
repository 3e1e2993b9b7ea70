/*
 * Base request type for the app's backend calls. It extends BasicRequest and overrides the
 * default-header hook, so every subclass sends the same client metadata. The header values are
 * read fresh from the application instance, the environment and the saved session each time
 * setDefaultReqHeader runs. A session that is saved after login therefore appears the next time
 * the headers are set.
 */
package com.sytevel.orienteering.net;

import android.text.TextUtils;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.auth.SessionKeeper;
import com.sytevel.orienteering.commlib.Environment;
import com.sytevel.orienteering.commlib.utils.AppUtil;
import com.sytevel.orienteering.commlib.utils.DeviceUtil;
import com.sytevel.orienteering.libnet.BasicRequest;
import com.sytevel.orienteering.libnet.IRequestCallBack;

import java.util.HashMap;
import java.util.Map;

public abstract class OtRequest<T> extends BasicRequest<T> {

    /**
     * Passes the response class and the callback straight to BasicRequest, and the type parameter
     * ties the parsed result type to the callback.
     */
    public OtRequest(Class<T> clz, IRequestCallBack<T> callBack) {
        super(clz, callBack);
    }

    /**
     *     设置默认的请求头
     */
    @Override
    protected void setDefaultReqHeader() {
        // The parent's defaults are applied first, and only then are these headers added through
        // addHeads.
        super.setDefaultReqHeader();
        Map<String, String> headers = new HashMap<>();
        headers.put("channel", AppUtil.getChannelName(MainApplication.getInstance()));
        headers.put("deviceType", DeviceUtil.getDeviceType());
        headers.put("product", Environment.getProduct());
        headers.put("version", AppUtil.getVersionName(MainApplication.getInstance()));
        // sessionKey is sent only when a non-empty session is stored, so a request made with no
        // saved session carries no such header rather than an empty one.
        String sessionKey = SessionKeeper.getSession(MainApplication.getInstance());
        if (!TextUtils.isEmpty(sessionKey)) {
            headers.put("sessionKey", sessionKey);
        }
        addHeads(headers);
    }
}
