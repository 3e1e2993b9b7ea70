/*
 * Top-activity reply: data holds a single activity in the home list's item format.
 */
package com.sytevel.orienteering.main.games.contract;

import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.net.OtResponse;

public class TopActResponse extends OtResponse {
    public ActListResponse.ActItem data;
}
