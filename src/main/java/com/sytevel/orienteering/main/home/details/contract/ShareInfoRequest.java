/*
 * POST request for share content that sends type, shareNo and actId as request parameters, with
 * ShareInfoResponse.class given to the base class for the reply. Unlike the map and track
 * requests, it adds no sessionKey header.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class ShareInfoRequest extends OtRequest<ShareInfoResponse> {

  @RequestParameter
  public String type;

  @RequestParameter
  public String shareNo;

  @RequestParameter
  public String actId;

  public ShareInfoRequest(IRequestCallBack<ShareInfoResponse> callback) {
    super(ShareInfoResponse.class, callback);
  }

  @Override
  protected String getReqUrl() {
    return Urls.getShareDataUrl();
  }

  @Override
  protected String getReqMethod() {
    return "POST";
  }
}
