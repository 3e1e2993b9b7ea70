/*
 * Mutable holder for one bar chart's data. Each map is keyed by the same bar key and gives that
 * bar's value, title, aggregated totals and underlying route entities. A separate max is kept for
 * scaling.
 */
package com.sytevel.orienteering.main.home.records.entities;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;

import java.util.List;
import java.util.Map;

public class BarData {
    /**
     * Setters store the given map references directly, so later changes by the caller to those
     * maps show up here.
     */
    private Map<String,Integer> barValues;
    private Map<String,String> barTitles;
    /**
     * Not computed from barValues; whoever fills this object must set it explicitly.
     */
    private int max;

    private Map<String,SumData> barSumDatas;

    /**
     * Lists the route entities grouped under each bar key, so a bar can be traced back to its
     * individual runs.
     */
    private Map<String,List<RouteInfoEntity>> barEntities;

    public Map<String, Integer> getBarValues() {
        return barValues;
    }

    public Map<String, String> getBarTitles() {
        return barTitles;
    }

    public void setBarValues(Map<String, Integer> barValues) {
        this.barValues = barValues;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setBarTitles(Map<String, String> barTitles) {
        this.barTitles = barTitles;
    }

    public Map<String, List<RouteInfoEntity>> getBarEntities() {
        return barEntities;
    }

    public void setBarEntities(Map<String, List<RouteInfoEntity>> barEntities) {
        this.barEntities = barEntities;
    }

    public Map<String, SumData> getBarSumDatas() {
        return barSumDatas;
    }

    public void setBarSumDatas(Map<String, SumData> barSumDatas) {
        this.barSumDatas = barSumDatas;
    }
}
