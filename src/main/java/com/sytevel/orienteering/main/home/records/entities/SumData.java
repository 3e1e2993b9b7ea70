/*
 * Plain mutable holder for the running totals of one bar. The totals cover checkpoints reached,
 * score, distance, duration, run count, average pace and consumption, labeled with a period
 * string. No method derives one field from another, so the producer must set count, totals and
 * averagePace consistently. Integer fields start at 0 and period at null until set.
 */
package com.sytevel.orienteering.main.home.records.entities;

/**
 * 柱状统计图的累计数据
 */

public class SumData {

    private int reachPointCount;

    private int scoreSum;

    private float totalDistance;
    private int totalDuration;

    /**
     * Number of runs folded into these totals; a value of 0 means the other sums describe no runs.
     */
    private int count;
    /**
     * Stored as given, not recalculated from totalDistance and totalDuration when either changes.
     */
    private float averagePace;
    private int totalConsumption;

    /**
     * A free-form label for the period these totals cover; it is not parsed anywhere in this
     * class.
     */
    private String period;

    public int getReachPointCount() {
        return reachPointCount;
    }

    public void setReachPointCount(int reachPointCount) {
        this.reachPointCount = reachPointCount;
    }

    public int getScoreSum() {
        return scoreSum;
    }

    public void setScoreSum(int scoreSum) {
        this.scoreSum = scoreSum;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getAveragePace() {
        return averagePace;
    }

    public void setAveragePace(float averagePace) {
        this.averagePace = averagePace;
    }

    public int getTotalConsumption() {
        return totalConsumption;
    }

    public void setTotalConsumption(int totalConsumption) {
        this.totalConsumption = totalConsumption;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
