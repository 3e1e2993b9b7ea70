/*
 * Response type for the profile update; its data payload is an empty Serializable object.
 */
package com.sytevel.orienteering.main.mine.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

public class ModifyUserInfoResponse extends OtResponse {

    /**
     * data : {}
     */

    public Data data;

    public static class Data implements Serializable {
    }
}
