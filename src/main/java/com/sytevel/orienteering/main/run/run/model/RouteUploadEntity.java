/*
 * Holds a finished run in the shape that becomes the upload's route JSON: positions, kilometre
 * entries, pauses and checkpoint indexes. It also estimates its own size for logging.
 */
package com.sytevel.orienteering.main.run.run.model;

import java.util.ArrayList;

public class RouteUploadEntity {

    public long runStartTime;
    public long runStopTime;
    public long runDistance;
    public long totalPauseTime;

    public ArrayList<Pos> positionList;

    /**
     * The 44-byte estimate per position in getSize equals its primitive field widths: 8 for the
     * timestamp, 32 for the coordinates and 4 for pausePoint.
     */
    public static class Pos {

        public long timestamp;

        public Coords coords;

        /**
         * 该点后的暂停数目
         */
        public int pausePoint;

    }

    public static class Coords {

        public double latitude;
        public double longitude;
        public double altitude;
        public float speed;
        public float accuracy;

    }

    public ArrayList<KmInfo> kilometerInfo;

    public static class KmInfo {

        public int kilometerNum;

        public int kilometerDiff;

        public long duration;

        public int positionIndex;

    }

    public ArrayList<PauseInfo> pauseInfo;

    public static class PauseInfo {

        public long pauseAt;

        public long resumeAt;

        public long duration;

        /**
         * 暂停时的公里数
         */
        public int currentKmNum;

    }

    public ArrayList<Integer> checkPointIndex;

    /**
     * @return 对象大小，单位字节
     */
    public long getSize() {

        // Adds fixed per-item byte estimates instead of measuring the JSON, and null lists count
        // as zero. For 100 positions, 2 kilometre entries, 1 pause and 3 checkpoints the result is
        // 4400 + 32 + 64 + 28 + 12 = 4536.
        int size = 0;

        // 坐标集大小
        size += (null == positionList ? 0 : positionList.size() * 44);

        // 基础信息大小
        size += 32;

        // 公里数大小
        size += (null == kilometerInfo ? 0 : kilometerInfo.size() * 32);

        // 暂停信息大小
        size += (null == pauseInfo ? 0 : pauseInfo.size() * 28);

        // 检测点信息大小
        size += (null == checkPointIndex ? 0 : checkPointIndex.size() * 4);

        return size;
    }
}
