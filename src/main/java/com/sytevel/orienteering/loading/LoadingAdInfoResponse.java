/*
 * Gson-mapped ad-info reply: data holds a list of ads, each with an image URL, a click URL and a
 * start/end time window.
 */
package com.sytevel.orienteering.loading;

import com.sytevel.orienteering.net.OtResponse;

import java.util.ArrayList;

public class LoadingAdInfoResponse extends OtResponse {

    public Data data;

    public static class Data {
        public ArrayList<AdInfoItem> adInfo;
    }

    public static class AdInfoItem {
        public String imageUrl;
        public String url;
        public long startTime;
        public long endTime;
    }
}
