/*
 * Declares the location service API: callers init with a Context, register LocationListener
 * callbacks, start high-accuracy, low-accuracy or one-time updates, read the last fix and stop
 * updates. Factory builds the implementation on the first getInstance call.
 */
package com.sytevel.orienteering.liblocation;

import android.content.Context;

import com.sytevel.orienteering.liblocation.entity.Location;
import com.sytevel.orienteering.liblocation.forbidden.LibLocationContractImpl;

/**
 * @Description: 对外接口契约
 */


public interface ILibLocationContract {

    interface LocationListener{
        void onLocationChanged(Location location);
    }

    class Factory{

        private static ILibLocationContract instance = null;
        /**
         * Created on first use rather than eagerly; every later call returns that same object.
         */
        public static ILibLocationContract getInstance(){
        	if (instance == null) {
                instance = new LibLocationContractImpl();
            }
            return instance;
        }
    }


    void init(Context context);

    boolean isLocating();

    void addListener(LocationListener listener);

    void removeListener(LocationListener listener);

    void requestHighAccuracyLocationUpdate();

    void requestLowAccuracyLocationUpdate();

    void requestOneTimeLocationUpdate();

    Location getCurrentLocation();

    String getProvider();

    void stopLocationUpdate();
}
