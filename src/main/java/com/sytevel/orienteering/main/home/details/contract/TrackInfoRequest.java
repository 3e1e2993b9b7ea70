/*
 * POST request for one route's track by routeId, with the session added as the sessionKey header.
 * RunRecordDetailModel uses it for both the cached and the remote track loads.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class TrackInfoRequest extends OtRequest<TrackInfoResponse> {

  @RequestParameter
  public String routeId;

  /**
   * A plain field, not a request parameter. setDefaultReqHeader passes it to addHead after the
   * base headers.
   */
  public String session;

  public TrackInfoRequest(IRequestCallBack<TrackInfoResponse> callback) {
    super(TrackInfoResponse.class, callback);
  }

  @Override
  protected String getReqUrl() {
    return Urls.getTrackInfoUrl();
  }

  @Override
  protected void setDefaultReqHeader() {
    super.setDefaultReqHeader();

    addHead("sessionKey", session);
  }

  @Override
  protected String getReqMethod() {
    return "POST";
  }
}
