/*
 * Serializable snapshot of an in-progress task: the activity item, its type string, start time and
 * offline flag.
 */
package com.sytevel.orienteering.main.entity;

import com.sytevel.orienteering.main.run.model.OtListResponse;

import java.io.Serializable;

/**
 * 任务记录，包括跑步和真人赛
 */
public class TaskRecord implements Serializable {
    public OtListResponse.ActItem actItem;
    public String type;
    public long startTime;
    public boolean isOfflineMode;
}
