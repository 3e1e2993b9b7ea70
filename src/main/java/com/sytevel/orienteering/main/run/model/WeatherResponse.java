package com.sytevel.orienteering.main.run.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

/**
 * Data holder for the weather reply, with every field under data kept as a plain string, so a
 * caller that needs numbers must parse them.
 */
public class WeatherResponse extends OtResponse {
    public Data data;

    public static class Data implements Serializable {
        public String humidity;
        public String winddirection;
        public String province;
        public String temperature;
        public String windpower;
        public String weather;
        public String city;
        public String reporttime;
        public String adcode;
    }
}
