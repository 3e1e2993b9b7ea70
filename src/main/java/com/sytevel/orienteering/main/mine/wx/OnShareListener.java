package com.sytevel.orienteering.main.mine.wx;

/**
 * Result of one WeChat share.
 */
public interface OnShareListener {
    /**
     * @param type   the ShareByWeixin type: 1 微信好友, 2 微信朋友圈
     * @param result WeChat's errCode, BaseResp.ErrCode.ERR_OK (0) when shared
     */
    void onShare(int type, int result);
}
