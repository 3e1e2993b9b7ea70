/*
 * Reply body for a route's track: data holds a run summary and the route itself, with its
 * positions, per-kilometre entries and checkpoint indexes. RunRecordDetailModel reads and writes
 * this whole tree with Gson's defaults, both from the server and to the local track file. Field
 * names must therefore match the JSON keys, and renaming one drops that value when older cached
 * files are read.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.net.OtResponse;

import java.util.List;

public class TrackInfoResponse extends OtResponse {

  public Data data;

  public static class Data {
    public Summary summary;
    public Route route;
  }

  public static class Summary {
    public int totalDistance;
    public long totalTakeTime;
    public int maxPace;
    public int minPace;
    public float averagePace;
    public float speedPerHour;
    public int rank;
    public int checkPointNum;
    public int score;
    public int isScoreValid;
    public int stepNum;
    public float stepFrequency;
    public int calorie;
    public float climbing;

    @Override
    public String toString() {
      // Lists every Summary field in declaration order.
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
              '}';
    }
  }

  public static class Route {
    public int runDistance;
    public long runStartTime;
    public long runStopTime;

    public List<KilometerInfo> kilometerInfo;
    public List<Integer> checkPointIndex;
    public List<Position> positionList;

  }

  public static class Position {
    public long timestamp;
    public int pausePoint;

    public Coord coords;
  }

  public static class Coord {
    public float speed;
    /**
     * Latitude and longitude are strings, unlike the numeric speed, accuracy, altitude and
     * heading, so they must be parsed before any arithmetic.
     */
    public String latitude;
    public String longitude;
    public float accuracy;
    public double altitude;
    public float heading;

  }

  public static class KilometerInfo {
    public int kilometerNum;
    public long duration;
    public int kilometerDiff;
    public float pace;
    public int positionIndex;
  }
}
