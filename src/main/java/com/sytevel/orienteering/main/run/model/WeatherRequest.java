/*
 * Describes the POST request for weather at a point, sending lng and lat as string request
 * parameters. The reply is typed as WeatherResponse and delivered to the given callback, like the
 * other requests in this package.
 */
package com.sytevel.orienteering.main.run.model;

import com.sytevel.orienteering.libnet.IRequestCallBack;
import com.sytevel.orienteering.libnet.RequestParameter;
import com.sytevel.orienteering.net.OtRequest;
import com.sytevel.orienteering.net.Urls;

public class WeatherRequest extends OtRequest<WeatherResponse> {

    @RequestParameter public String lng;
    @RequestParameter public String lat;

    public WeatherRequest(IRequestCallBack<WeatherResponse> iRequestCallBack) {
        super(WeatherResponse.class, iRequestCallBack);
    }

    @Override protected String getReqUrl() {
        return Urls.getWeatherUrl();
    }

    @Override
    protected String getReqMethod() {
        return "POST";
    }
}
