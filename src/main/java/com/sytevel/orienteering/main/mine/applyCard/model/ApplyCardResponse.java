/*
 * Response for the apply-card request: the status fields come from OtResponse, and the applicant's
 * details sit in a Serializable nested payload.
 */
package com.sytevel.orienteering.main.mine.applyCard.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

public class ApplyCardResponse extends OtResponse {

    /**
     * Can be null when the server sends no data, because RegistrationCardPresenter checks only
     * isOK().
     */
    public Data data;

    /**
     * Serializable lets the payload be written with standard Java serialization.
     */
    public static class Data implements Serializable {
        public long id;
        public String name;
        public String mobile;
        public String nationCode;
        public String idNum;
        public int sex;
        public String mail;
        public String bloodType;
        public String dressSize;
        public String address;
        public String contactName;
        public String contactMobile;
        public String contactNationCode;
        public String city;
    }

}
