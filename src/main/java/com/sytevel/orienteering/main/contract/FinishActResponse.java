package com.sytevel.orienteering.main.contract;

import com.sytevel.orienteering.net.OtResponse;

/**
 * 完成赛事响应
 */
public class FinishActResponse extends OtResponse {
}
