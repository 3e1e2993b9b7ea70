/*
 * Converts run tracks between the server response form, the in-app MotionData and the upload form,
 * and maps activity list items into the OtListResponse item form. Each method is a stateless
 * static copy, field by field. Numbers become strings where the target holds text. A pause travels
 * as pausePoint 1 in the server and upload forms and as type 1 in MotionData.
 */
package com.sytevel.orienteering.utils;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.main.home.contract.ActListResponse;
import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.main.home.details.contract.TrackInfoResponse;
import com.sytevel.orienteering.main.run.model.OtListResponse;
import com.sytevel.orienteering.main.run.run.model.RouteUploadEntity;
import com.sytevel.orienteering.motion.entities.MotionData;

import java.util.ArrayList;

public class EntitiesAdapter {
    /**
     * Returns null when the response, its data, summary, route or position list is missing.
     */
    public static MotionData adaptToMotionData(TrackInfoResponse trackInfoResponse) {
        if (trackInfoResponse == null
                || trackInfoResponse.data == null
                || trackInfoResponse.data.summary == null
                || trackInfoResponse.data.route == null
                || trackInfoResponse.data.route.positionList == null) {
            return null;
        }
        MotionData md = new MotionData();
        md.runStartTime = trackInfoResponse.data.route.runStartTime;
        md.runDistance = trackInfoResponse.data.route.runDistance;
        md.runStopTime = trackInfoResponse.data.route.runStopTime;
        md.positions = new ArrayList<>();
        // Positions that adaptToMotionDataPos rejects (null, no coords, or numbers that don't
        // parse) are left out.
        for (TrackInfoResponse.Position p : trackInfoResponse.data.route.positionList) {
            MotionData.Pos pos = adaptToMotionDataPos(p);
            if (pos != null) md.positions.add(pos);
        }
        md.kmInfos = new ArrayList<>();
        for (TrackInfoResponse.KilometerInfo kmInfo : trackInfoResponse.data.route.kilometerInfo) {
            MotionData.KilometerInfo kmInfo_ = adaptToMotionDataKmInfo(kmInfo);
            // A kilometer entry is kept only if its positionIndex lies inside the built list. It
            // then points at that position object.
            if (kmInfo_ != null && kmInfo_.positionIndex < md.positions.size()) {
                kmInfo_.position = md.positions.get(kmInfo.positionIndex);
                md.kmInfos.add(kmInfo_);
            }
        }
        md.checkPoints = new ArrayList<>();
        // Each check point carries only the index of the position where it was checked. Other
        // CheckPoint fields keep their defaults.
        for (int index : trackInfoResponse.data.route.checkPointIndex) {
            MapInfoResponse.CheckPoint cp = new MapInfoResponse.CheckPoint();
            cp.checkedPosIndex = index;
            md.checkPoints.add(cp);
        }
        md.summary = adaptToMotionDataSummary(trackInfoResponse.data.summary);
        return md;
    }

    /**
     * Coordinates arrive as strings and are parsed. A parse failure is logged and the point is
     * dropped.
     */
    private static MotionData.Pos adaptToMotionDataPos(TrackInfoResponse.Position p) {
        if (p == null || p.coords == null) {
            return null;
        }
        MotionData.Pos pos = new MotionData.Pos();
        try {
            pos.longitude = Double.parseDouble(p.coords.longitude);
            pos.latitude = Double.parseDouble(p.coords.latitude);
        } catch (Exception e) {
            Lg.e("adaptToMotionDataPos异常", e);
            return null;
        }
        pos.timeStamp = p.timestamp;
        // Only pausePoint 1 counts as a pause. A value of 0, 2 or anything else gives type 0.
        if (p.pausePoint == 1) {
            pos.type = 1;
        } else {
            pos.type = 0;
        }
        pos.accuracy = p.coords.accuracy;
        pos.altitude = p.coords.altitude;
        pos.heading = p.coords.heading;
        pos.speed = p.coords.speed;
        return pos;
    }

    private static MotionData.KilometerInfo adaptToMotionDataKmInfo(TrackInfoResponse.KilometerInfo kilometerInfo) {
        if (kilometerInfo == null) {
            return null;
        }
        MotionData.KilometerInfo result = new MotionData.KilometerInfo();
        result.duration = kilometerInfo.duration;
        result.positionIndex = kilometerInfo.positionIndex;
        result.kilometerDiff = kilometerInfo.kilometerDiff;
        result.kilometerNum = kilometerInfo.kilometerNum;
        result.pace = kilometerInfo.pace;
        return result;
    }

    /**
     * Converts back to the server track format. Every position is copied, pause points flagged
     * with pausePoint 1, so check point and kilometer indexes still point at the same positions.
     */
    public static TrackInfoResponse adaptToTrackInfo(MotionData md) {
        // Reads md.summary, positions, checkPoints and kmInfos directly, so all of them must be
        // set.
        TrackInfoResponse response = new TrackInfoResponse();
        response.data = new TrackInfoResponse.Data();
        response.data.summary = adaptSummary(md.summary);
        response.data.route = new TrackInfoResponse.Route();
        response.data.route.positionList = new ArrayList<>();
        for (MotionData.Pos pos : md.positions) {
            response.data.route.positionList.add(adaptPosition(pos));
        }
        response.data.route.checkPointIndex = new ArrayList<>();
        for (MapInfoResponse.CheckPoint p : md.checkPoints) {
            response.data.route.checkPointIndex.add(p.checkedPosIndex);
        }
        response.data.route.kilometerInfo = new ArrayList<>();
        for (MotionData.KilometerInfo kilometerInfo : md.kmInfos) {
            response.data.route.kilometerInfo.add(adaptKmInfo(kilometerInfo));
        }
        response.data.route.runDistance = md.runDistance;
        response.data.route.runStartTime = md.runStartTime;
        response.data.route.runStopTime = md.runStopTime;
        return response;
    }

    /**
     * Latitude and longitude become strings by concatenation, so 30.25 gives "30.25", which
     * Double.parseDouble reads back on the way in.
     */
    public static TrackInfoResponse.Position adaptPosition(MotionData.Pos pos) {
        TrackInfoResponse.Position p = new TrackInfoResponse.Position();
        p.timestamp = pos.timeStamp;
        // type 1 (pause) becomes pausePoint 1, which adaptToMotionDataPos reads back as type 1.
        p.pausePoint = pos.type;
        p.coords = new TrackInfoResponse.Coord();
        p.coords.latitude = pos.latitude + "";
        p.coords.longitude = pos.longitude + "";
        p.coords.heading = pos.heading;
        p.coords.altitude = pos.altitude;
        p.coords.accuracy = pos.accuracy;
        p.coords.speed = pos.speed;
        return p;
    }

    /**
     * Copies the same fourteen summary fields as adaptToMotionDataSummary, in the other direction.
     */
    public static TrackInfoResponse.Summary adaptSummary(MotionData.Summary summary) {
        TrackInfoResponse.Summary target = new TrackInfoResponse.Summary();
        target.speedPerHour = summary.speedPerHour;
        target.climbing = summary.climbing;
        target.totalTakeTime = summary.totalTakeTime;
        target.averagePace = summary.averagePace;
        target.calorie = summary.calorie;
        target.checkPointNum = summary.checkPointNum;
        target.isScoreValid = summary.isScoreValid;
        target.maxPace = summary.maxPace;
        target.minPace = summary.minPace;
        target.rank = summary.rank;
        target.stepFrequency = summary.stepFrequency;
        target.score = summary.score;
        target.stepNum = summary.stepNum;
        target.totalDistance = summary.totalDistance;
        return target;
    }

    public static MotionData.Summary adaptToMotionDataSummary(TrackInfoResponse.Summary summary) {
        MotionData.Summary target = new MotionData.Summary();
        target.averagePace = summary.averagePace;
        target.calorie = summary.calorie;
        target.checkPointNum = summary.checkPointNum;
        target.climbing = summary.climbing;
        target.isScoreValid = summary.isScoreValid;
        target.maxPace = summary.maxPace;
        target.minPace = summary.minPace;
        target.rank = summary.rank;
        target.score = summary.score;
        target.speedPerHour = summary.speedPerHour;
        target.stepFrequency = summary.stepFrequency;
        target.stepNum = summary.stepNum;
        target.totalTakeTime = summary.totalTakeTime;
        target.totalDistance = summary.totalDistance;
        return target;
    }

    public static TrackInfoResponse.KilometerInfo adaptKmInfo(MotionData.KilometerInfo kilometerInfo) {
        TrackInfoResponse.KilometerInfo target = new TrackInfoResponse.KilometerInfo();
        target.duration = kilometerInfo.duration;
        target.kilometerDiff = kilometerInfo.kilometerDiff;
        target.kilometerNum = kilometerInfo.kilometerNum;
        target.pace = kilometerInfo.pace;
        target.positionIndex = kilometerInfo.positionIndex;
        return target;
    }

    /**
     * Builds the upload entity. As in adaptToTrackInfo, every position is uploaded and pause points
     * are flagged; each pause followed by another point also becomes a PauseInfo.
     */
    public static RouteUploadEntity adaptMotionDataToRouteUploadEntity(MotionData md) {
        RouteUploadEntity re = new RouteUploadEntity();
        re.kilometerInfo = new ArrayList<>();
        re.positionList = new ArrayList<>();
        re.pauseInfo = new ArrayList<>();
        re.checkPointIndex = new ArrayList<>();

        // Check point indexes refer to md.positions, which are all uploaded in the same order
        // below.
        for (MapInfoResponse.CheckPoint cp : md.checkPoints) {
            re.checkPointIndex.add(cp.checkedPosIndex);
        }
        for (int i = 0; i < md.positions.size(); i++) {
            MotionData.Pos mdPos = md.positions.get(i);
            RouteUploadEntity.Pos pos = adaptToUploadEntityPos(mdPos);
            re.positionList.add(pos);
            if (mdPos.type == 1) {
                RouteUploadEntity.PauseInfo pi = new RouteUploadEntity.PauseInfo();
                pi.pauseAt = mdPos.timeStamp;
                if (!re.positionList.isEmpty()) {
                    // positionList already holds the point just added, so this flags that same
                    // point.
                    re.positionList.get(re.positionList.size() - 1).pausePoint = 1;
                }
                // A pause on the last point has no resume time. It is flagged but gives no
                // PauseInfo and adds nothing to totalPauseTime.
                if (i + 1 < md.positions.size()) {
                    pi.resumeAt = md.positions.get(i + 1).timeStamp;
                } else continue;
                // Integer division by 1000 truncates, so pauseAt 10000 and resumeAt 71500 give 61.
                pi.duration = (pi.resumeAt - pi.pauseAt) / 1000L;
                re.pauseInfo.add(pi);
                re.totalPauseTime += pi.duration;
            }
        }
        for (MotionData.KilometerInfo kmInfo : md.kmInfos) {
            re.kilometerInfo.add(adaptToUploadKmInfo(kmInfo));
        }
        re.runDistance = md.runDistance;
        re.runStartTime = md.runStartTime;
        re.runStopTime = md.runStopTime;
        return re;
    }

    /**
     * The upload km form takes duration, kilometerDiff, kilometerNum and positionIndex. Pace is
     * not copied.
     */
    private static RouteUploadEntity.KmInfo adaptToUploadKmInfo(MotionData.KilometerInfo kmInfo) {
        RouteUploadEntity.KmInfo target = new RouteUploadEntity.KmInfo();
        target.duration = kmInfo.duration;
        target.kilometerDiff = kmInfo.kilometerDiff;
        target.kilometerNum = kmInfo.kilometerNum;
        target.positionIndex = kmInfo.positionIndex;
        return target;
    }

    /**
     * Heading is not carried into the upload form, and pausePoint is left for the caller to set.
     */
    private static RouteUploadEntity.Pos adaptToUploadEntityPos(MotionData.Pos pos) {
        RouteUploadEntity.Pos target = new RouteUploadEntity.Pos();
        target.coords = new RouteUploadEntity.Coords();
        target.coords.accuracy = pos.accuracy;
        target.coords.altitude = pos.altitude;
        target.coords.latitude = pos.latitude;
        target.coords.longitude = pos.longitude;
        target.coords.speed = pos.speed;
        target.timestamp = pos.timeStamp;
        return target;
    }

    /**
     * The level comes from levelItem, not actItem. actOrderNo, canApply and needApplyCard are
     * turned into strings by concatenation.
     */
    public static OtListResponse.ActItem adaptToOtItem(ActListResponse.ActItem actItem
            , ActListResponse.LevelItem levelItem) {
        OtListResponse.ActItem target = new OtListResponse.ActItem();
        target.levelInfo = adaptLevelInfo(levelItem);
        target.actOrderNo = actItem.actOrderNo + "";
        target.applyDesc = actItem.applyDesc;
        target.applyTime = actItem.applyTime;
        target.articleUrl = actItem.articleUrl;
        target.canApply = actItem.canApply + "";
        target.id = actItem.id;
        target.image = actItem.image;
        target.location = adaptLocation(actItem.location);
        target.name = actItem.name;
        target.needApplyCard = actItem.needApplyCard + "";
        target.publishTime = actItem.publishTime;
        target.startTime = actItem.startTime;
        target.status = actItem.status;
        return target;
    }

    private static OtListResponse.Loc adaptLocation(ActListResponse.Loc loc) {
        OtListResponse.Loc target = new OtListResponse.Loc();
        target.lng = loc.lng;
        target.desc = loc.desc;
        target.lat = loc.lat;
        return target;
    }

    /**
     * Only fee is turned into a string. The other fields are copied as they are.
     */
    private static OtListResponse.LevelInfo adaptLevelInfo(ActListResponse.LevelItem levelItem) {
        OtListResponse.LevelInfo target = new OtListResponse.LevelInfo();
        target.pointCheckType = levelItem.pointCheckType;
        target.startType = levelItem.startType;
        target.id = levelItem.id;
        target.fee = levelItem.fee + "";
        target.name = levelItem.name;
        target.needApplyCode = levelItem.needApplyCode;
        return target;
    }

}
