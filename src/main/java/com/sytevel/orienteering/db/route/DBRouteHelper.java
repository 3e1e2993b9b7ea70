/*
 * Gives the app one shared access point for locally stored route records. A lazily created
 * singleton opens the "route-db" SQLite file once through DaoMaster's DevOpenHelper and keeps the
 * RouteInfoDao from a DaoSession, which every method then queries. Records are filtered by session
 * key, run type, upload flag and route or activity id, and lists come back newest first by start
 * time. Insert, update, delete and several lookups are synchronized on the instance, so those
 * calls run one at a time.
 */
package com.sytevel.orienteering.db.route;

import android.database.sqlite.SQLiteDatabase;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.db.route.dao.DaoMaster;
import com.sytevel.orienteering.db.route.dao.DaoSession;
import com.sytevel.orienteering.db.route.dao.RouteInfoDao;
import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于存取临地的行动轨迹记录数据的接口
 *
 */
public class DBRouteHelper {

    private static final String DB_NAME = "route-db";

    /**
     * volatile lets the double-checked lock below hand other threads a fully built instance and
     * not a half-constructed one.
     */
    private static volatile DBRouteHelper sInstance;

    /**
     * The first null check skips the lock once the helper exists. The second check, inside the
     * lock, stops two threads that both saw null from each building a helper and opening the
     * database twice.
     */
    public static DBRouteHelper getsInstance() {
        if (sInstance == null) {
            synchronized (DBRouteHelper.class) {
                if (sInstance == null) {
                    sInstance = new DBRouteHelper();
                }
            }
        }

        return sInstance;
    }

    private RouteInfoDao mRouteInfoDao;

    private DBRouteHelper() {
        init();
    }

    private void init() {
        // getWritableDatabase creates or upgrades the table right here, on whichever thread first
        // calls getsInstance.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(MainApplication.getInstance(), DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoSession daoSession = new DaoMaster(db).newSession();
        if (mRouteInfoDao == null) {
            mRouteInfoDao = daoSession.getRouteInfoDao();
        }
    }

    /**
     * Null entities and entities whose route_id is already stored are rejected, so this method
     * adds at most one row per route_id. It returns true only when the insert result is not -1.
     */
    public synchronized boolean addRouteInfo(RouteInfoEntity entity) {
        if (entity == null || isRouteExist(entity)) {
            return false;
        }

        boolean success = false;
        if (mRouteInfoDao.insert(entity) != -1) {
            success = true;
        }

        Lg.d("insert route info, ID: " + entity.getId() + " success: " + success);
        return success;
    }

    /**
     * The update matches the row by the entity's primary key. A null entity is ignored without any
     * signal to the caller.
     */
    public synchronized void updateRouteInfo(RouteInfoEntity entity) {
        if (entity != null) {
            mRouteInfoDao.update(entity);
            Lg.d("更新DB：" + entity.getId());
        }
    }

    /**
     * The entity must be non-null. The result is true when any row has the same route_id, whatever
     * its session key.
     */
    public synchronized boolean isRouteExist(RouteInfoEntity entity) {
        QueryBuilder<RouteInfoEntity> builder = mRouteInfoDao.queryBuilder();
        List<RouteInfoEntity> infoList = builder.where(RouteInfoDao.Properties.Route_id.eq(entity.getRoute_id())).list();

        return infoList != null && !infoList.isEmpty();
    }

    /**
     * Session key and run type must both match. On any query exception the method logs the error
     * and returns an empty list, not null.
     */
    public synchronized List<RouteInfoEntity> getAllRouteInfoByType(String type, String sessionKey) {
        List<RouteInfoEntity> routeInfoList = null;

        try {
            QueryBuilder<RouteInfoEntity> builder = mRouteInfoDao.queryBuilder();
            routeInfoList = builder
                    .where(builder.and(RouteInfoDao.Properties.Session_key.eq(sessionKey), RouteInfoDao.Properties.Run_type.eq(type)))
                    .orderDesc(RouteInfoDao.Properties.Start_time)
                    .list();
        } catch (Exception e) {
            routeInfoList = new ArrayList<>();
            Lg.e("加载本地运动记录异常", e);
        }

        return routeInfoList;
    }

    /**
     * Deletes by the primary key id, not by route_id.
     */
    public synchronized void deleteRouteInfo(long id) {
        mRouteInfoDao.deleteByKey(id);
    }

    /**
     * Returns the first row with this route_id, or null when none exists. No session filter is
     * applied.
     */
    public synchronized RouteInfoEntity getRouteInfoByRouteId(String route_id) {
        List<RouteInfoEntity> routeInfoList = mRouteInfoDao.queryBuilder().where(RouteInfoDao.Properties.Route_id.eq(route_id)).list();
        if (routeInfoList != null && !routeInfoList.isEmpty()) {
            return routeInfoList.get(0);
        }

        return null;
    }

    /**
     * Keeps this session's rows whose Has_upload is not "1", newest first. Unlike the synchronized
     * methods, query exceptions reach the caller here.
     */
    public List<RouteInfoEntity> getUnSyncRouteRecords(String sessionKey) {
        QueryBuilder<RouteInfoEntity> builder = mRouteInfoDao.queryBuilder();
        return builder
                .where(builder.and(RouteInfoDao.Properties.Session_key.eq(sessionKey), RouteInfoDao.Properties.Has_upload.notEq("1")))
                .orderDesc(RouteInfoDao.Properties.Start_time).list();
    }

    /**
     * Same as getUnSyncRouteRecords, with a match on run type added.
     */
    public List<RouteInfoEntity> getUnSyncRouteRecordsByType(String type, String sessionKey) {
        QueryBuilder<RouteInfoEntity> builder = mRouteInfoDao.queryBuilder();
        return builder
                .where(builder.and(RouteInfoDao.Properties.Session_key.eq(sessionKey),
                                   RouteInfoDao.Properties.Has_upload.notEq("1"),
                                   RouteInfoDao.Properties.Run_type.eq(type)))
                .orderDesc(RouteInfoDao.Properties.Start_time).list();
    }

    /**
     * 根据数据库主键ID查询实体信息
     */
    public RouteInfoEntity getRouteInfoById(Long _id) {
        QueryBuilder<RouteInfoEntity> builder = mRouteInfoDao.queryBuilder();
        builder.where(RouteInfoDao.Properties.Id.eq(_id));

        // Returns null when no row has this id.
        List<RouteInfoEntity> list = builder.list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * 根据活动ID，查找对应的跑步记录
     */
    public RouteInfoEntity getOtRecordByActId(String actId, String sessionKey) {
        QueryBuilder<RouteInfoEntity> builder = mRouteInfoDao.queryBuilder();
        // Several conditions passed to where are ANDed together, so session key, run type "2" and
        // act id must all match. The first match is returned, or null when there is none.
        builder.where(builder.and(RouteInfoDao.Properties.Session_key.eq(sessionKey), RouteInfoDao.Properties.Run_type.eq("2")),
                      RouteInfoDao.Properties.Act_id.eq(actId));

        List<RouteInfoEntity> list = builder.list();
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

}
