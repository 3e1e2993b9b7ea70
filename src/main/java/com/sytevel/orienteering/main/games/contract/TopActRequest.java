/*
 * Describes the POST that fetches the top activity. It sends no parameters and parses the reply as
 * TopActResponse.
 */
package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class TopActRequest extends OtRequest<TopActResponse> {

    public TopActRequest(IRequestCallBack<TopActResponse> callBack) {
        super(TopActResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getTopActUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
