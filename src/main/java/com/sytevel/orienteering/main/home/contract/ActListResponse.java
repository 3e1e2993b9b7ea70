/*
 * Models the activity list reply: data.actList holds ActItem entries, each with a Loc and a
 * levelList of LevelItem entries.
 */
package com.sytevel.orienteering.main.home.contract;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 加载赛事活动信息
 */
public class ActListResponse extends OtResponse{

    /**
     * The item types implement Serializable, while Data and the response itself do not declare it.
     */
    public static class LevelItem implements Serializable {
        public String id;
        public String name;
        public int startType;
        public int fee;
        public int needApplyCode;
        public int pointCheckType;
    }

    public static class Loc implements Serializable {
        public String lat;
        public String lng;
        public String desc;
    }

    /**
     * Times are held as long values and the Loc coordinates as strings, kept as received.
     */
    public static class ActItem implements Serializable {
        public String id;
        public String name;
        public long publishTime;
        public int status;
        public String image;
        public Loc location;
        public String articleUrl;
        public ArrayList<LevelItem> levelList;
        public long startTime;
        public int canApply;
        public String applyDesc;
        public int needApplyCard;
        public long applyTime;
        public String actOrderNo;
    }

    public static class Data {
        public ArrayList<ActItem> actList;
    }

    public Data data;
}
