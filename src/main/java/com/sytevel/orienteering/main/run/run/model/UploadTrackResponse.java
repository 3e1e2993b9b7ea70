/*
 * Server reply to a track upload, and RunModel copies fields of data into the local route row.
 */
package com.sytevel.orienteering.main.run.run.model;

import com.sytevel.orienteering.main.home.records.contract.RunRecordResponse;
import com.sytevel.orienteering.net.OtResponse;

public class UploadTrackResponse extends OtResponse{

    public RunRecordResponse.RunRecord data;

    public String routeIdBefore;

}
