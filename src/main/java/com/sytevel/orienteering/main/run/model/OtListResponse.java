/*
 * Data holders for the activity-list response, with the list of ActItem entries under
 * data.actList. Each ActItem carries a nested LevelInfo and Loc. ActItem, Loc and LevelInfo are
 * Serializable, so one ActItem can be put into an Intent extra; CheckPointsInfoActivity reads one
 * back as "extra_act_item".
 */
package com.sytevel.orienteering.main.run.model;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;
import java.util.List;

public class OtListResponse extends OtResponse {
    public Data data;
    public static class Data {
        public List<ActItem> actList;
    }

    /**
     * Passed whole between screens as a Serializable extra, so every nested object type it holds
     * must also be Serializable.
     */
    public static class ActItem implements Serializable {
        public String id;
        public String actOrderNo;
        public int status;
        public String name;
        public String articleUrl;
        public String image;
        public LevelInfo levelInfo;
        public String needApplyCard;
        public long startTime;
        public long orderTime;
        public Loc location;
        public String applyDesc;
        public String canApply;
        public long publishTime;
        public long applyTime;
    }

    public static class Loc implements Serializable{
        public String desc;
        /**
         * Coordinates are kept as strings; a reader must parse them and handle malformed values.
         */
        public String lng;
        public String lat;
    }

    public static class LevelInfo implements Serializable {
        public String id;
        public String name;
        public int startType;
        public int needApplyCode;
        public int pointCheckType;
        public String fee;
    }
}
