/*
 * Carries separate run totals for orienteering and outdoor runs; HomeModel fills and sums both
 * blocks field by field.
 */
package com.sytevel.orienteering.main.home.contract;

import com.sytevel.orienteering.net.OtResponse;

public class HomeRunInfoResponse extends OtResponse {

    public static class RunInfo {
        /**
         * Only totalTakeTime is a long; the counters are int.
         */
        public long totalTakeTime;
        public int totalDistance;
        public int totalNum;
        public int totalCheckPointNum;
        public int totalScore;
    }

    public static class Data {
        public RunInfo orienteerRunInfo;
        public RunInfo outdoorRunInfo;
    }

    public Data data;
}
