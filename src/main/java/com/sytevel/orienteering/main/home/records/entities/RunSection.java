/*
 * Mutable holder for one segment of a run. It pairs a numeric value with display strings for the
 * segment's index name, duration and formatted value. Nothing here links value and valueDesc, so
 * callers keep them consistent.
 */
package com.sytevel.orienteering.main.home.records.entities;

public class RunSection {

    private float value;
    private String indexName;
    /**
     * Stored as a ready-to-show string rather than a number, so no arithmetic is done on it here.
     */
    private String duration;

    private String valueDesc;

    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getValueDesc() {
        return valueDesc;
    }

    public void setValueDesc(String valueDesc) {
        this.valueDesc = valueDesc;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
