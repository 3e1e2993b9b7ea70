package com.sytevel.orienteering.main.mine.order.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * Reply to /del_order. Callers read only isOK() and msg.
 */
public class GetDelOrderResponse extends OtResponse {
}
