/*
 * Hosts a CustomMapFragment for manual map testing. onCreate looks up the fragment and asks for
 * location permission when it is missing. It then registers a listener on the location library
 * instance that zooms to level 17 and centres the camera on every fix, and switches the library to
 * high-accuracy updates. onDestroy removes the listener and drops back to low-accuracy updates, so
 * the two methods bracket the high-accuracy period.
 */
package com.sytevel.orienteering.widget.map;

import android.Manifest;
import android.os.Bundle;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.sytevel.orienteering.R;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.PermissionUtils;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.widget.activity.BaseRxFragmentActivity;
import com.sytevel.orienteering.widget.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public class MapViewTestActivity extends BaseRxFragmentActivity
{

    CustomMapFragment mapView = null;

    Location currentLocation = null;

    private ILibLocationContract.LocationListener mLocationListener;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_map_view_test );

        // The lookup only works after setContentView has inflated the layout that contains the
        // map_view fragment.
        mapView = (CustomMapFragment) getSupportFragmentManager().findFragmentById( R.id.map_view );

        if ( !PermissionUtils.hasLocationPermission( this ) )
        {
            // The result callback ignores the granted flag and re-checks the permission itself,
            // showing a toast if it is still missing; errors from the request are only logged.
            subscribe( new RxPermissions( this ).request( Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION )
                    .subscribe( new Action1<Boolean>()
                    {
                        @Override
                        public void call( Boolean aBoolean )
                        {
                            if ( !PermissionUtils.hasLocationPermission( MapViewTestActivity.this ) )
                            {
                                ToastUtil.toast( MapViewTestActivity.this, "没有授权定位权限，请在设置中打开该授权" );
                            }
                        }
                    }, new Action1<Throwable>()
                    {
                        @Override
                        public void call( Throwable throwable )
                        {
                            Lg.e( "地图测试定位权限异常", throwable );
                        }
                    } ) );
        }

        ILibLocationContract.Factory.getInstance().init( this );
        mLocationListener = new ILibLocationContract.LocationListener()
        {
            @Override
            public void onLocationChanged( Location location )
            {
                Lg.d( "定位更新：" + location );
                currentLocation = location;
                // Zoom is applied first as its own camera update and the camera is then moved to
                // the fix, so every location change resets the zoom to 17.
                mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo( 17 ));
                mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng( new LatLng( location.getLatitude(), location.getLongitude() ) ));
            }
        };
        ILibLocationContract.Factory.getInstance().addListener( mLocationListener );
        ILibLocationContract.Factory.getInstance().requestHighAccuracyLocationUpdate();

        // Seeds currentLocation from the library before the first callback; the listener
        // overwrites it on each update.
        currentLocation = ILibLocationContract.Factory.getInstance().getCurrentLocation();

        mapView.getMap().getUiSettings().setMyLocationButtonEnabled( true );
        mapView.enableTileOverlay( true );

        mapView.addMovePoint( null );

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The anonymous listener holds this activity and its mapView, and it is registered on an
        // instance reached through a static factory, so it is removed here to drop that reference.
        ILibLocationContract.Factory.getInstance().removeListener( mLocationListener );
        ILibLocationContract.Factory.getInstance().requestLowAccuracyLocationUpdate();
    }
}
