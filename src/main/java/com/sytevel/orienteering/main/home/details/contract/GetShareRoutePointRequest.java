/*
 * POST request for the point list of a shared route, identified by the shareNo field. The reply
 * comes back through the callback as a GetShareRoutePointResponse, the class handed to the base
 * constructor.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class GetShareRoutePointRequest extends OtRequest<GetShareRoutePointResponse> {

  @RequestParameter
  public String shareNo;

  public GetShareRoutePointRequest(IRequestCallBack<GetShareRoutePointResponse> callback) {
    super(GetShareRoutePointResponse.class, callback);
  }

  @Override
  protected String getReqUrl() {
    return Urls.getShareRoutePointInfoUrl();
  }

  @Override
  protected String getReqMethod() {
    return "POST";
  }
}
