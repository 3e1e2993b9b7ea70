/*
 * Implements the location contract on the AMap SDK client. init keeps the application context and,
 * once location permission is granted, creates the client and one shared option object and
 * registers this class as the SDK callback; the request methods rewrite that option and start the
 * client. Each successful fix replaces currentLocation and is pushed to listeners held by weak
 * reference under this object's lock.
 */
package com.sytevel.orienteering.liblocation.forbidden;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.PermissionUtils;
import com.sytevel.orienteering.liblocation.ILibLocationContract;
import com.sytevel.orienteering.liblocation.LibLocationConstants;
import com.sytevel.orienteering.liblocation.entity.Location;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LibLocationContractImpl implements ILibLocationContract,
        AMapLocationListener {

    private AMapLocationClient client = null;
    private AMapLocationClientOption locOption = null;
    private Context appContext;
    private List<WeakReference<LocationListener>> listeners;
    private Location currentLocation;
    /**
     * Static, so the init-once guard covers every instance of this class, while client and the
     * other fields belong to each instance.
     */
    private static volatile boolean isInit = false;
    // 此处开启Mock，将使用一个Mock 来仿造GPS 产生的定位信息，目前暂为关闭状态
    private static final boolean USE_MOCK_LOCATION = false;
    private MockLocationClient mockClient = null;
    /**
     * Set by startLocation and cleared by stopLocationUpdate; it records that updates were
     * requested, not that a fix has arrived.
     */
    private boolean isLocating = false;

    @Override
    public void init(Context context) {
        if (isInit) {
            return;
        }
        // The context is stored before the permission check, so without permission init returns
        // with isInit still false and may be called again later.
        appContext = context.getApplicationContext();
        if (!PermissionUtils.hasLocationPermission(appContext)) {
            return;
        }
        // The request and stop methods use locOption and client directly, so init must have
        // reached this point before any of them is called.
        isInit = true;
        locOption = new AMapLocationClientOption();
        client = new AMapLocationClient(appContext);
        client.setLocationListener(this);
    }

    @Override
    public boolean isLocating() {
        return isLocating;
    }

    /**
     * Creates the list on first use and skips a listener already present by identity, so adding
     * the same object twice still gives one callback per fix.
     */
    @Override
    public synchronized void addListener(LocationListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!isListenerAlreadyExist(listener)) {
            // Only a weak reference is kept, so a listener that no caller holds strongly can be
            // collected and then stops getting updates.
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public synchronized void removeListener(LocationListener listener) {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        // One pass removes the given listener and also prunes entries whose referent has already
        // been collected.
        Iterator<WeakReference<LocationListener>> iterator = listeners
                .iterator();
        while (iterator.hasNext()) {
            WeakReference<LocationListener> temp = iterator.next();
            ILibLocationContract.LocationListener l = temp.get();
            if (l == null) {
                iterator.remove();
            } else if (l == listener) {
                iterator.remove();
                Lg.d("移除位置监听");
            }
        }
    }

    @Override
    public void requestHighAccuracyLocationUpdate() {
        if (!PermissionUtils.hasLocationPermission(appContext)) {
            Lg.d("没有定位权限，无法获取高精度位置");
            return;
        }
        Lg.d("启动高精度定位");

		// 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
		locOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位间隔,单位毫秒,默认为2000ms
		locOption.setInterval(8*1000);
		// 设置请求超时时间,默认为30秒
		locOption.setHttpTimeOut(30*1000);
        // 设置是否需要显示地址信息
        locOption.setNeedAddress(false);
        // Clearing the once flag undoes an earlier one-time request; setOnceLocationLatest is left
        // as a one-time request set it.
        locOption.setOnceLocation(false);
        startLocation();
    }

    @Override
    public void requestLowAccuracyLocationUpdate() {
        if (!PermissionUtils.hasLocationPermission(appContext)) {
            Lg.d("没有定位权限，无法获取低精度位置");
            return;
        }
        Lg.d("启动低精度定位");

		// 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
		locOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位间隔,单位毫秒,默认为2000ms
		locOption.setInterval(60 * 1000);
		locOption.setOnceLocation(false);
		// 设置请求超时时间,默认为30秒
		locOption.setHttpTimeOut(30*1000);
        // 设置是否需要显示地址信息
        locOption.setNeedAddress(true);
        startLocation();
    }

    @Override
    public void requestOneTimeLocationUpdate() {
        if (!PermissionUtils.hasLocationPermission(appContext)) {
            Lg.d("没有定位权限，无法获取一次性位置");
            return;
        }
        Lg.d("启动一次性定位");
		//设置一次性定位
		locOption.setOnceLocation(true);
		//获取最近3s内精度最高的一次定位结果：
		locOption.setOnceLocationLatest(true);
        // 设置是否需要显示地址信息
        locOption.setNeedAddress(true);
        // Mode and interval are not set here, so they stay as the last high- or low-accuracy
        // request left them; after requestLowAccuracyLocationUpdate, for example, the one-time fix
        // runs in Battery_Saving mode.
        startLocation();
    }

    /**
     * locOption is reused, and each request changes only the fields it sets. High and low accuracy
     * requests clear the once-location flag that a one-time request sets.
     */
    private void startLocation() {
        client.setLocationOption(locOption);
        client.startLocation();
        isLocating = true;
    }

    @Override
    public void stopLocationUpdate() {
        Lg.d("定位停止");
        // The listeners and currentLocation are kept, so getCurrentLocation still returns the last
        // fix after stopping.
        client.stopLocation();
        isLocating = false;
    }

    private synchronized boolean isListenerAlreadyExist(LocationListener listener) {
        if (listeners != null) {
            for (WeakReference<LocationListener> temp : listeners) {
                if (temp.get() == listener) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Location getCurrentLocation() {
        // Null before the first successful fix or when init has not completed; afterwards the same
        // object is returned until the next fix replaces it.
        if (currentLocation == null || !isInit) {
            Lg.i("CurrentLocation is null pls call init(Context context); first");
            return null;
        }
        return currentLocation;
    }

    @Override
    public String getProvider() {
        return LibLocationConstants.LOCATION_TYPE_GAODE;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Only error code 0 counts as a fix; on any other code, or a null result,
            // currentLocation keeps its previous value and no listener is called.
            if (aMapLocation.getErrorCode() == 0) {
                Lg.d(String.format("位置更新 lat: %f, lng: %f, acc: %f",
                        aMapLocation.getLatitude(), aMapLocation.getLongitude(), aMapLocation.getAccuracy()));

                currentLocation = new Location(aMapLocation);
                notifyLocationChanged();

            } else {
                // 这里只打印error 日志，不做额外的catch 工作
                Lg.i("定位异常: " + aMapLocation.getErrorCode()
                        + ", 异常信息: " + aMapLocation.getErrorInfo());
            }
        } else {
            Lg.d("返回定位信息为空");
        }
    }

    private void notifyLocationChanged() {
        List<WeakReference<LocationListener>> snapshot;
        // The list is copied under the lock and the callbacks run on the copy outside it, so a
        // listener may add or remove listeners during its callback without touching the list being
        // iterated.
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            snapshot = new ArrayList<>(listeners);
        }
        for (WeakReference<LocationListener> temp : snapshot) {
            LocationListener listener = temp.get();
            if (listener != null) {
                // Each listener receives getCurrentLocation() rather than a captured value; after
                // a fix this is the wrapper just stored, one object shared by every listener.
                listener.onLocationChanged(getCurrentLocation());
            }
        }
    }

    private void updateLocationJson(AMapLocation aMapLocation) {
        JSONObject locationJson = new JSONObject();
        if (aMapLocation != null) {
            try {
                locationJson.put("type", LibLocationConstants.LOCATION_TYPE_GAODE);
                locationJson.put("longgitude", Double.toString(aMapLocation.getLongitude()));
                locationJson.put("latitude", Double.toString(aMapLocation.getLatitude()));
            } catch (Exception ex) {
                Lg.e("updateLocationJson异常", ex);
            }
        }
    }
}
