/*
 * Declares a map view abstraction that callers set up with init(Context) and then drive. After
 * setup they add a moving position, position lists and check points, control zoom, centre, bounds
 * and bearing, and toggle the tile overlay, satellite layer, scale, own-position and kilometre
 * markers. setMapBounds returns an RxJava Subscription, which lets the caller unsubscribe from the
 * bounds work it starts.
 */
package com.sytevel.orienteering.widget.map;

import android.content.Context;

import com.sytevel.orienteering.main.home.details.contract.MapInfoResponse;
import com.sytevel.orienteering.motion.entities.MotionData;

import java.util.List;

import rx.Subscription;

/**
 * 通用MapView
 *
 */

public interface MapContract
{

    /**
     * Map type codes are chained from 1 so they stay consecutive: NORMAL=1, SATELLITE=2, NIGHT=3,
     * NAVI=4, BUS=5.
     */
    int MAP_TYPE_NORMAL = 0x1;

    int MAP_TYPE_SATELLITE = MAP_TYPE_NORMAL + 1;

    int MAP_TYPE_NIGHT = MAP_TYPE_SATELLITE + 1;

    int MAP_TYPE_NAVI = MAP_TYPE_NIGHT + 1;

    int MAP_TYPE_BUS = MAP_TYPE_NAVI + 1;

    void init( Context context );

    void enableTileOverlay( boolean enable );

    void addMovePoint( MotionData.Pos currentPos );

    void addMultiPos( List<MotionData.Pos> posList, boolean center );

    void addCheckPoints( MapInfoResponse.CheckPoint[] checkPoints, boolean center, boolean withLine );

    float getZoomLevel();

    void zoomTo(float level);

    void setMinZoomLevel( float zoomLevel );

    void setMaxZoomLevel( float zoomLevel );

    void setTileProviderUrl(String url);

    void setMapCenterTo( double lat, double lng, boolean animate );

    void setMapCenterTo( double lat, double lng, boolean animate, float zoom );

    Subscription setMapBounds(List<MotionData.Pos> posList);

    void setShowScale( boolean show );

    void showSatelliteMap( boolean on );

    boolean isSatelliteMapShow();

    void hideMyPos();

    void showMyPos();

    void showMyPosWithLineToMarker( double lat, double lng );

    boolean isKmPointsShowing();

    void showKmPoints( List<MotionData.KilometerInfo> kmInfos );

    int getMapType();

    float getBearing();

    void setBearing( float bearing );
}
