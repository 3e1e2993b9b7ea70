/*
 * Builds the RouteInfoDao for one session. It copies the master's shared DaoConfig, gives the copy
 * its own identity scope of the requested type, and registers the DAO against RouteInfoEntity.
 */
package com.sytevel.orienteering.db.route.dao;

import android.database.sqlite.SQLiteDatabase;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig routeInfoDaoConfig;

    private final RouteInfoDao routeInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session instead
        // of shared with other sessions from the same DaoMaster.
        routeInfoDaoConfig = daoConfigMap.get(RouteInfoDao.class).clone();
        routeInfoDaoConfig.initIdentityScope(type);

        routeInfoDao = new RouteInfoDao(routeInfoDaoConfig, this);

        registerDao(RouteInfoEntity.class, routeInfoDao);
    }
    
    public void clear() {
        // Emptying the entity cache makes later loads read fresh rows from the database instead of
        // returning cached objects.
        routeInfoDaoConfig.getIdentityScope().clear();
    }

    public RouteInfoDao getRouteInfoDao() {
        return routeInfoDao;
    }

}
