/*
 * Reply body for a shared-route point query: data wraps a list of points, each with a point
 * number, distance and time taken.
 */
package com.sytevel.orienteering.main.home.details.contract;

import com.sytevel.orienteering.net.OtResponse;

import java.util.List;

public class GetShareRoutePointResponse extends OtResponse {

  public Data data;

  public static class Data {
    public List<Point> points;
  }

  public static class Point {
    public String pointNumber;
    public float distance;
    public long takeTime;
  }
}
