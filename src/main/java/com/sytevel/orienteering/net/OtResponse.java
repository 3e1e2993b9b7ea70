/*
 * Common envelope for backend replies, holding a result code, a subcode and a message, where
 * success means code 0.
 */
package com.sytevel.orienteering.net;

import java.io.Serializable;

public class OtResponse implements Serializable {
    public int code;
    public int subcode;
    public String msg;

    /**
     * Only code decides success, and subcode and msg are ignored.
     */
    public boolean isOK() {
        return code == 0;
    }

    public void setOK() {
        code = 0;
    }

    @Override
    public String toString() {
        // Every value is quoted, so a code of 0 prints as code='0'.
        return "ServiceResponse{" +
                "code='" + code + '\'' +
                ", subcode='" + subcode + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

}
