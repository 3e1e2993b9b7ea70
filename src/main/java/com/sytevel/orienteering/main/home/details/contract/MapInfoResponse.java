/*
 * Reply body for map info: data carries two checkpoint arrays, tile URLs, the mapper, a map centre
 * and two int settings. Data and every nested class it reaches implement Serializable, so a whole
 * Data tree can be serialized in one piece.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.net.OtResponse;

import java.io.Serializable;

public class MapInfoResponse extends OtResponse {

  public Data data;

  public static class Data implements Serializable {
    public CheckPoint[] actCheckPointList;
    public CheckPoint[] levelCheckPointList;

    public int actType;
    public String equidistance;
    public String mapTileUrl;
    public String httpsMapTileUrl;
    public String mapper;
    public int showSatelliteTile;
    public int showPosition;
    public MapCenter mapCenter;
  }

  public static class MapCenter implements Serializable {
    /**
     * The coordinates are strings, so they need parsing before being used as numbers.
     */
    public String lat;
    public String lng;
  }

  public static class CheckPoint implements Serializable {

    public CheckPoint() {}
    /**
     * Copy constructor that copies every field except timestamp and isOffline, which stay at 0 and
     * false. location and description are shared references, so a change to one of them shows in
     * both copies.
     */
    public CheckPoint(CheckPoint src) {
      this.score = src.score;
      this.pointNumber = src.pointNumber;
      this.bluetoothKey = src.bluetoothKey;
      this.id = src.id;
      this.location = src.location;
      this.description = src.description;
      this.linkUrl = src.linkUrl;
      this.checkedPosIndex = src.checkedPosIndex;
    }

    public int score;
    public String pointNumber;
    public String bluetoothKey;
    public String id;
    public Location location;
    public Description description;
    public String linkUrl;

    /**
     * Starts at -1, which is not a valid array index, until a path index is assigned.
     */
    public int checkedPosIndex = -1; // 辅助字段，用于标识该点打点的时间（路径数组index）

    public long timestamp;  // 打点的时间
    public boolean isOffline; // 是否离线打点
  }

  public static class Location implements Serializable {
    public String desc;
    public String lat;
    public String lng;
  }

  public static class Description implements Serializable {
    public String[] direction;
    public String[] location;
    public String[] terrain;
    public String[] otherDesc;
  }
}
