/*
 * Describes the feedback call for the shared OtRequest base: the URL from Urls.getFeedBackUrl, the
 * POST method, and one content field marked as a request parameter, with results typed as
 * FeedbackResponse.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class FeedbackRequest extends OtRequest<FeedbackResponse> {

    /**
     * content : string
     */

    @RequestParameter public String content;

    public FeedbackRequest(IRequestCallBack<FeedbackResponse> callBack) {
        super(FeedbackResponse.class, callBack);
    }

    @Override
    protected String getReqUrl() {
        return Urls.getFeedBackUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
