/*
 * Gson-style response body for the run-record list: an optional data object holding an array of
 * RunRecord entries. RunRecordModel reads runList, skips entries whose routeId is null, and
 * converts each remaining entry into a RouteInfoEntity. startTime and finishTime are passed to new
 * Date(long) there, so they are read as epoch milliseconds.
 */
package com.sytevel.orienteering.main.home.records.contract;

import com.sytevel.orienteering.net.OtResponse;

public class RunRecordResponse extends OtResponse{

    /**
     * data : {"runList":[{"actId":"","actLevelId":"","actLevelName":"","actLocationDesc":"","actName":"","actOrderNo":"string","actType":"","checkPointNum":0,"distance":0,"finishTime":0,"haveUploadRoute":"","isScoreValid":0,"rank":"string","routeId":"string","score":0,"shareNo":"","startTime":0,"takeTime":0}]}
     */

    public Data data;

    /**
     * Wrapper for the runList array; either it or runList may be null, and the model checks both
     * before iterating.
     */
    public static class Data {
        /**
         * actId :
         * actLevelId :
         * actLevelName :
         * actLocationDesc :
         * actName :
         * actOrderNo : string
         * actType :
         * checkPointNum : 0
         * distance : 0
         * finishTime : 0
         * haveUploadRoute :
         * isScoreValid : 0
         * rank : string
         * routeId : string
         * score : 0
         * shareNo :
         * startTime : 0
         * takeTime : 0
         */

        public RunRecord[] runList;

    }


    /**
     * One run entry as returned by the server. Field names must match the JSON keys exactly for
     * deserialization to fill them.
     */
    public static class RunRecord {
        public String actId;
        public String actLevelId;
        public String actLevelName;
        public String actLocationDesc;
        public String actName;
        public String actOrderNo;
        public String actType;
        public int checkPointNum;
        public int distance;
        /**
         * Converted with new Date(finishTime) into the entity's end time; 0 therefore becomes the
         * epoch instant.
         */
        public long finishTime;
        /**
         * Copied into the entity but then overwritten with "1" during adaptation.
         */
        public String haveUploadRoute;
        public int isScoreValid;
        public String rank;
        /**
         * Entries with a null routeId are dropped by the model and never reach the database.
         */
        public String routeId;
        public int score;
        public String shareNo;
        public long startTime;
        public int takeTime;
    }
}
