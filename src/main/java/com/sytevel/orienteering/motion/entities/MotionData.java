/*
 * Holds the data of one recorded run: a summary, the ordered track points, per-kilometer split
 * records, checkpoints, and the run's start time, stop time and distance. Pos, KilometerInfo and
 * Summary are plain public-field records that callers fill in and read directly. KilometerInfo
 * links back into the track through positionIndex and carries its own Pos. The constructor creates
 * the summary and all three lists, so a new MotionData can be appended to at once.
 */
package com.sytevel.orienteering.motion.entities;

import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class MotionData {
    public Summary summary;
    /**
     * Each Pos carries its own run-or-pause type, so this list alone can hold both kinds of points
     * in recorded order.
     */
    public List<Pos> positions;
    /**
     * Each entry's positionIndex is meant to point into the positions list, so the two lists are
     * read together.
     */
    public List<KilometerInfo> kmInfos;
    public List<MapInfoResponse.CheckPoint> checkPoints;
    public long runStartTime;
    public long runStopTime;
    public int runDistance;

    /**
     * No field starts out null, so callers can add to positions, kmInfos or checkPoints and write
     * to summary without null checks.
     */
    public MotionData() {
        summary = new Summary();
        positions = new ArrayList<>();
        kmInfos = new ArrayList<>();
        checkPoints = new ArrayList<>();
    }

    @Override
    public String toString() {
        // checkPoints is not printed, so log output of a run does not show its checkpoints.
        return "MotionData{" +
                "summary=" + summary +
                ", positions=" + positions +
                ", kmInfos=" + kmInfos +
                ", runStartTime=" + runStartTime +
                ", runStopTime=" + runStopTime +
                ", runDistance=" + runDistance +
                '}';
    }

    public static class Pos {
        /**
         * Only these two values are defined for Pos.type.
         */
        public static final int TYPE_RUN = 0; // 跑步
        public static final int TYPE_PAUSE = 1; // 暂停

        public float speed;      // 速度，米/秒
        public double longitude; // 经度
        public double latitude;  // 纬度
        public float accuracy;   // 精度，米
        public float heading;    // 方向角度
        public double altitude;  // 海拔，米
        public long timeStamp;   // 时间戳，毫秒
        /**
         * A new Pos has type 0, which equals TYPE_RUN, so a point counts as running until type is
         * set to TYPE_PAUSE.
         */
        public int type;	 	 // 类型，运动或者暂停

        @Override
        public String toString() {
            return "Pos{" +
                    "speed=" + speed +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", accuracy=" + accuracy +
                    ", heading=" + heading +
                    ", altitude=" + altitude +
                    ", timeStamp=" + timeStamp +
                    ", type=" + type +
                    '}';
        }

        public Pos() {
        }

        /**
         * Every field is a primitive, so the copy shares nothing with the source and later edits
         * to either do not affect the other; a null argument throws NullPointerException.
         */
        public Pos(Pos pos) {
            speed = pos.speed;
            longitude = pos.longitude;
            latitude = pos.latitude;
            accuracy = pos.accuracy;
            heading = pos.heading;
            altitude = pos.altitude;
            timeStamp = pos.timeStamp;
            type = pos.type;
        }
    }

    public static class KilometerInfo {
        public int positionIndex; // 此点在总体轨迹的索引
        public int kilometerNum;    // 第几公里
        public int kilometerDiff;   // 半公里
        public long duration;       // 耗时
        public float pace;          // 公里内平均配速
        public long recordTime;     // 此点记录的时间
        /**
         * Holds its own Pos object, separate from the positionIndex lookup into the track.
         */
        public Pos position;        // 此点的坐标
        public int currentDistance; // 此时的总里程

        @Override
        public String toString() {
            // currentDistance is not printed here, unlike every other field of this class.
            return "KilometerInfo{" +
                    "positionIndex=" + positionIndex +
                    ", kilometerNum=" + kilometerNum +
                    ", kilometerDiff=" + kilometerDiff +
                    ", duration=" + duration +
                    ", pace=" + pace +
                    ", recordTime=" + recordTime +
                    ", position=" + position +
                    '}';
        }
    }

    public static class Summary { // 跑步总结的数据 & Run Record 总结的数据
        public int totalDistance;       // 总距离，米
        public long totalTakeTime;      // 总时间耗时
        public int maxPace;             // 最大配速
        public int minPace;             // 最小配速
        public float averagePace;       // 平均配速
        public float speedPerHour;      // 平均时速，km/h
        public int rank;                // 排名
        public int checkPointNum;       // 打卡点数
        public int score;               // 得分
        public int isScoreValid;        // 是否成绩有效
        public int stepNum;             // 总步数
        public float stepFrequency;     // 步频
        public int calorie;             // 消耗热量
        public float climbing;          // 爬升
        public long startTime;          // 开始时间

        @Override
        public String toString() {
            // Prints every field of the summary, in declaration order.
            return "Summary{" +
                    "totalDistance=" + totalDistance +
                    ", totalTakeTime=" + totalTakeTime +
                    ", maxPace=" + maxPace +
                    ", minPace=" + minPace +
                    ", averagePace=" + averagePace +
                    ", speedPerHour=" + speedPerHour +
                    ", rank=" + rank +
                    ", checkPointNum=" + checkPointNum +
                    ", score=" + score +
                    ", isScoreValid=" + isScoreValid +
                    ", stepNum=" + stepNum +
                    ", stepFrequency=" + stepFrequency +
                    ", calorie=" + calorie +
                    ", climbing=" + climbing +
                    ", startTime=" + startTime +
                    '}';
        }
    }
}
