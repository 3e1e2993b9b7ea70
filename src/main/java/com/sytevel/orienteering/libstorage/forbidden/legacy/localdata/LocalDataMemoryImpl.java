/*
 * Keeps LocalDataImpl's user data in memory so reads after the first skip file deserialization.
 */
package com.sytevel.orienteering.libstorage.forbidden.legacy.localdata;

import android.content.Context;

import java.io.Serializable;

@Deprecated
public class LocalDataMemoryImpl extends LocalDataImpl {
    /**
     * Once true, cacheData is returned as is, including a cached null.
     */
    private boolean dataLoaded;
    private Object cacheData;

    @Override
    public synchronized void saveUserData(Context context, Serializable serializable, String reason) {
        super.saveUserData(context, serializable, reason);
        dataLoaded = true;
        cacheData = serializable;
    }

    @Override
    public synchronized Object getUserData(Context context, Class clazz) {
        if (dataLoaded) {
            return cacheData;
        } else {
            // clazz only matters on this first load; later calls return the cached object whatever
            // type they ask for.
            cacheData = super.getUserData(context, clazz);
            dataLoaded = true;
            return cacheData;
        }
    }

}
