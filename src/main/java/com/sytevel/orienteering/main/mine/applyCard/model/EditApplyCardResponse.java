package com.sytevel.orienteering.main.mine.applyCard.model;

import com.sytevel.orienteering.net.OtResponse;

/**
 * Reply to /modify_apply_card. Callers read only isOK() and msg.
 */
public class EditApplyCardResponse extends OtResponse {
}
