/*
 * POST request for map info, keyed by actId and actLevelId. A MapInfoResponse comes back through
 * the callback.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class MapInfoRequest extends OtRequest<MapInfoResponse> {

  @RequestParameter
  public String actId;
  @RequestParameter
  public String actLevelId;

  /**
   * Not marked as a request parameter. setDefaultReqHeader passes it to addHead as the sessionKey
   * header after the base headers, and the model fills it before calling exec.
   */
  public String session;

  public MapInfoRequest(IRequestCallBack<MapInfoResponse> callback) {
    super(MapInfoResponse.class, callback);
  }

  @Override
  protected String getReqUrl() {
    return Urls.getMapInfoUrl();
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
