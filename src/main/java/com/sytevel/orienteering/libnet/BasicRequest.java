/*
 * Base for typed requests that fills the BaseOkHttpRequest hooks from BasicHttp: timeouts always
 * come from BasicHttp, and the proxy comes from BasicHttp only when a subclass opts in through
 * supportProxy.
 */
package com.sytevel.orienteering.libnet;

import java.net.SocketAddress;

public abstract class BasicRequest<T> extends BaseOkHttpRequest<T> {
    static {
        // Copied once when this class is initialized, so a later BasicHttp.setDebug call does not
        // by itself change BaseRequest.DEBUG.
        BaseRequest.DEBUG = BasicHttp.isDebug();
    }

    public BasicRequest(Class<T> clz, IRequestCallBack<T> callBack) {
        super(clz, callBack);
    }

    @Override
    protected void setDefaultReqHeader() {
        super.setDefaultReqHeader();
    }

    @Override
    protected SocketAddress getProxyAddress() {
        if (supportProxy()) {
            return BasicHttp.getPAProxyAddress();
        }
        return super.getProxyAddress();
    }

    @Override
    protected int getConnectTimeout() {
        return BasicHttp.getPAConnectTimeout();
    }

    @Override
    protected int getSocketTimeout() {
        return BasicHttp.getPASocketTimeout();
    }

    /**
     * 是否支持网络代理
     *
     * @return default false
     */
    protected boolean supportProxy() {
        return false;
    }

}
