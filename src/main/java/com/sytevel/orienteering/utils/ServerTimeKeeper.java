/*
 * Estimates server time on the device by storing, in the "main" shared preference, the offset
 * between a server timestamp and milliseconds since boot, then adding the current time since boot
 * when read. The timeSetted flag lives only in memory, so reads return 0 until adjustServerTime
 * runs in this process.
 */
package com.sytevel.orienteering.utils;

import android.content.Context;
import android.os.SystemClock;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.libstorage.ILibStorageContract;

/**
 * 服务器的时间管理器
 */
public class ServerTimeKeeper {

    private volatile static boolean timeSetted = false;

    /** 同步服务器时间 */
    public synchronized static void adjustServerTime(Context cxt,Long timeMi){

        if(timeMi==null){
            return;
        }
        Lg.d("服务器对时");

        // E.g. server time 1,000,000 at elapsed 200,000 stores 800,000.
        long diffTime = timeMi-SystemClock.elapsedRealtime();

        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(cxt,"main").put("server_time_when_boot",Long.valueOf(diffTime));

        timeSetted = true;
    }

    /**获取服务器时间,尚未同步返回0*/
    public synchronized static long getServerTime(Context cxt){
        if(!timeSetted){
            return 0;
        }else {
            long serverTimeWhenBoot = ILibStorageContract.Factory.getSingleInstance().getSharedPreference(cxt,"main").get("server_time_when_boot",0L);

            if(serverTimeWhenBoot<=0){
                return 0;
            }else {
                return serverTimeWhenBoot+SystemClock.elapsedRealtime();
            }
        }

    }

    public synchronized static long getServerTimeLoss(Context cxt){
        long serverTime = getServerTime(cxt);
        if(serverTime==0){
            // Falls back to the device wall clock when no offset is available.
            return System.currentTimeMillis();
        }

        return serverTime;
    }

}
