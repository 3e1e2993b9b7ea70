/*
 * Maps RouteInfoEntity objects to rows of the SQLite table RouteInfo through greenDAO's
 * AbstractDao, with a Long primary key in the _id column. createTable and dropTable manage the
 * schema. Its 40 columns keep one order across the Properties ordinals, the statement parameters
 * in bindValues (ordinal plus one) and the cursor columns read by both readEntity methods (offset
 * plus ordinal). On writes the base class calls bindValues and, after an insert,
 * updateKeyAfterInsert copies the new row id into the entity; on reads readKey and readEntity turn
 * cursor columns back into values. Adding, removing or moving a column means changing all of these
 * places together, or values land in the wrong fields.
 */
package com.sytevel.orienteering.db.route.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sytevel.orienteering.db.route.entity.RouteInfoEntity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * table RouteInfo情报
 */

/** 
 * DAO for table "RouteInfo".
*/
public class RouteInfoDao extends AbstractDao<RouteInfoEntity, Long> {

    /**
     * Name of the backing table; createTable and dropTable spell the same name as a literal, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "RouteInfo";

    /**
     * Properties of entity RouteInfoEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the column's ordinal, its Java type, the entity field name, whether
         * it is the primary key and the SQL column name. Id is the only key column and maps to
         * _id. Each ordinal must equal the column's position in createTable and the cursor offset
         * used when reading.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Session_key = new Property(1, String.class, "session_key", false, "SESSION_KEY");
        public final static Property Route_id = new Property(2, String.class, "route_id", false, "ROUTE_ID");
        public final static Property Game_name = new Property(3, String.class, "game_name", false, "GAME_NAME");
        public final static Property Group_name = new Property(4, String.class, "group_name", false, "GROUP_NAME");
        /**
         * Run_type is a String, but its column is NOT NULL, so every entity must carry a value
         * here before it is inserted or updated.
         */
        public final static Property Run_type = new Property(5, String.class, "run_type", false, "RUN_TYPE");
        public final static Property Ot_type = new Property(6, String.class, "ot_type", false, "OT_TYPE");
        public final static Property Ot_start_type = new Property(7, Integer.class, "ot_start_type", false, "OT_START_TYPE");
        public final static Property Map_center = new Property(8, String.class, "map_center", false, "MAP_CENTER");
        public final static Property Map_tile_url = new Property(9, String.class, "map_tile_url", false, "MAP_TILE_URL");
        public final static Property Https_map_tile_url = new Property(10, String.class, "https_map_tile_url", false, "HTTPS_MAP_TILE_URL");
        public final static Property Show_satellite_tile = new Property(11, String.class, "show_satellite_tile", false, "SHOW_SATELLITE_TILE");
        /**
         * Distance is the only property typed as primitive int, matching its NOT NULL column; the
         * other numeric properties use Integer and may be null.
         */
        public final static Property Distance = new Property(12, int.class, "distance", false, "DISTANCE");
        /**
         * Both time properties are Date in Java but are stored as INTEGER milliseconds since the
         * epoch, converted in bindValues and in both readEntity methods.
         */
        public final static Property Start_time = new Property(13, Date.class, "start_time", false, "START_TIME");
        public final static Property End_time = new Property(14, Date.class, "end_time", false, "END_TIME");
        public final static Property Order_num = new Property(15, String.class, "order_num", false, "ORDER_NUM");
        public final static Property Duration = new Property(16, Integer.class, "duration", false, "DURATION");
        public final static Property Share_num = new Property(17, String.class, "share_num", false, "SHARE_NUM");
        public final static Property Loc_desc = new Property(18, String.class, "loc_desc", false, "LOC_DESC");
        public final static Property Rank = new Property(19, String.class, "rank", false, "RANK");
        public final static Property Check_num = new Property(20, Integer.class, "check_num", false, "CHECK_NUM");
        public final static Property Score = new Property(21, Integer.class, "score", false, "SCORE");
        public final static Property Has_upload = new Property(22, String.class, "has_upload", false, "HAS_UPLOAD");
        public final static Property Score_valid = new Property(23, Integer.class, "score_valid", false, "SCORE_VALID");
        public final static Property Max_pace = new Property(24, Integer.class, "max_pace", false, "MAX_PACE");
        public final static Property Min_pace = new Property(25, Integer.class, "min_pace", false, "MIN_PACE");
        public final static Property Avg_pace = new Property(26, Integer.class, "avg_pace", false, "AVG_PACE");
        public final static Property Avg_speed = new Property(27, Integer.class, "avg_speed", false, "AVG_SPEED");
        public final static Property Step_num = new Property(28, Integer.class, "step_num", false, "STEP_NUM");
        public final static Property Step_feq = new Property(29, Integer.class, "step_feq", false, "STEP_FEQ");
        public final static Property Calorie = new Property(30, Integer.class, "calorie", false, "CALORIE");
        public final static Property Climbing = new Property(31, Integer.class, "climbing", false, "CLIMBING");
        public final static Property Track_file_path = new Property(32, String.class, "track_file_path", false, "TRACK_FILE_PATH");
        public final static Property Act_id = new Property(33, String.class, "act_id", false, "ACT_ID");
        public final static Property Act_level_id = new Property(34, String.class, "act_level_id", false, "ACT_LEVEL_ID");
        /**
         * The five reserved columns are plain nullable TEXT and get no special handling anywhere
         * in this class.
         */
        public final static Property Reserved0 = new Property(35, String.class, "reserved0", false, "RESERVED0");
        public final static Property Reserved1 = new Property(36, String.class, "reserved1", false, "RESERVED1");
        public final static Property Reserved2 = new Property(37, String.class, "reserved2", false, "RESERVED2");
        public final static Property Reserved3 = new Property(38, String.class, "reserved3", false, "RESERVED3");
        public final static Property Reserved4 = new Property(39, String.class, "reserved4", false, "RESERVED4");
    }


    /**
     * Hands the configuration to AbstractDao without a session.
     */
    public RouteInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Hands both the configuration and the session to AbstractDao.
     */
    public RouteInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table is already there; with false, creating an existing table makes execSQL
        // throw an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert with a null id lets SQLite assign
        // the next row id. RUN_TYPE, DISTANCE, START_TIME and END_TIME are the only NOT NULL
        // columns, and these four are exactly the ones bindValues binds without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"RouteInfo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SESSION_KEY\" TEXT," + // 1: session_key
                "\"ROUTE_ID\" TEXT," + // 2: route_id
                "\"GAME_NAME\" TEXT," + // 3: game_name
                "\"GROUP_NAME\" TEXT," + // 4: group_name
                "\"RUN_TYPE\" TEXT NOT NULL ," + // 5: run_type
                "\"OT_TYPE\" TEXT," + // 6: ot_type
                "\"OT_START_TYPE\" INTEGER," + // 7: ot_start_type
                "\"MAP_CENTER\" TEXT," + // 8: map_center
                "\"MAP_TILE_URL\" TEXT," + // 9: map_tile_url
                "\"HTTPS_MAP_TILE_URL\" TEXT," + // 10: https_map_tile_url
                "\"SHOW_SATELLITE_TILE\" TEXT," + // 11: show_satellite_tile
                "\"DISTANCE\" INTEGER NOT NULL ," + // 12: distance
                "\"START_TIME\" INTEGER NOT NULL ," + // 13: start_time
                "\"END_TIME\" INTEGER NOT NULL ," + // 14: end_time
                "\"ORDER_NUM\" TEXT," + // 15: order_num
                "\"DURATION\" INTEGER," + // 16: duration
                "\"SHARE_NUM\" TEXT," + // 17: share_num
                "\"LOC_DESC\" TEXT," + // 18: loc_desc
                "\"RANK\" TEXT," + // 19: rank
                "\"CHECK_NUM\" INTEGER," + // 20: check_num
                "\"SCORE\" INTEGER," + // 21: score
                "\"HAS_UPLOAD\" TEXT," + // 22: has_upload
                "\"SCORE_VALID\" INTEGER," + // 23: score_valid
                "\"MAX_PACE\" INTEGER," + // 24: max_pace
                "\"MIN_PACE\" INTEGER," + // 25: min_pace
                "\"AVG_PACE\" INTEGER," + // 26: avg_pace
                "\"AVG_SPEED\" INTEGER," + // 27: avg_speed
                "\"STEP_NUM\" INTEGER," + // 28: step_num
                "\"STEP_FEQ\" INTEGER," + // 29: step_feq
                "\"CALORIE\" INTEGER," + // 30: calorie
                "\"CLIMBING\" INTEGER," + // 31: climbing
                "\"TRACK_FILE_PATH\" TEXT," + // 32: track_file_path
                "\"ACT_ID\" TEXT," + // 33: act_id
                "\"ACT_LEVEL_ID\" TEXT," + // 34: act_level_id
                "\"RESERVED0\" TEXT," + // 35: reserved0
                "\"RESERVED1\" TEXT," + // 36: reserved1
                "\"RESERVED2\" TEXT," + // 37: reserved2
                "\"RESERVED3\" TEXT," + // 38: reserved3
                "\"RESERVED4\" TEXT);"); // 39: reserved4
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS, which does nothing when the table is missing;
        // with false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RouteInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RouteInfoEntity entity) {
        // The compiled statement is reused across entities, so its bindings are cleared first. A
        // nullable value that is skipped below then stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Statement parameters are 1-based while property ordinals start at 0, so each column is
        // bound at its ordinal plus one: id (ordinal 0) goes to parameter 1 and reserved4 (ordinal
        // 39) to parameter 40. A null id leaves parameter 1 NULL, which on insert lets
        // AUTOINCREMENT choose the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String session_key = entity.getSession_key();
        if (session_key != null) {
            stmt.bindString(2, session_key);
        }
 
        String route_id = entity.getRoute_id();
        if (route_id != null) {
            stmt.bindString(3, route_id);
        }
 
        String game_name = entity.getGame_name();
        if (game_name != null) {
            stmt.bindString(4, game_name);
        }
 
        String group_name = entity.getGroup_name();
        if (group_name != null) {
            stmt.bindString(5, group_name);
        }
        // run_type is bound with no null check, to match its NOT NULL column. Android's bindString
        // rejects a null value with an IllegalArgumentException, so a missing run_type fails here
        // before any SQL runs.
        stmt.bindString(6, entity.getRun_type());
 
        String ot_type = entity.getOt_type();
        if (ot_type != null) {
            stmt.bindString(7, ot_type);
        }
 
        Integer ot_start_type = entity.getOt_start_type();
        if (ot_start_type != null) {
            // Integer values are unboxed and widened to long for bindLong, and SQLite stores them
            // as INTEGER.
            stmt.bindLong(8, ot_start_type);
        }
 
        String map_center = entity.getMap_center();
        if (map_center != null) {
            stmt.bindString(9, map_center);
        }
 
        String map_tile_url = entity.getMap_tile_url();
        if (map_tile_url != null) {
            stmt.bindString(10, map_tile_url);
        }
 
        String https_map_tile_url = entity.getHttps_map_tile_url();
        if (https_map_tile_url != null) {
            stmt.bindString(11, https_map_tile_url);
        }
 
        String show_satellite_tile = entity.getShow_satellite_tile();
        if (show_satellite_tile != null) {
            stmt.bindString(12, show_satellite_tile);
        }
        // distance comes from the primitive int property, so it is always bound; an entity that
        // never set it stores 0.
        stmt.bindLong(13, entity.getDistance());
        // Dates are stored as epoch milliseconds from getTime(). For example, a start time 1,000
        // ms after the epoch is bound as 1000, and readEntity turns it back into new Date(1000). A
        // null start or end time throws a NullPointerException here, because these two columns
        // have no null branch.
        stmt.bindLong(14, entity.getStart_time().getTime());
        stmt.bindLong(15, entity.getEnd_time().getTime());
 
        // From here on every column is nullable and is bound only when present; their parameters
        // run from 16 to 40.
        String order_num = entity.getOrder_num();
        if (order_num != null) {
            stmt.bindString(16, order_num);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(17, duration);
        }
 
        String share_num = entity.getShare_num();
        if (share_num != null) {
            stmt.bindString(18, share_num);
        }
 
        String loc_desc = entity.getLoc_desc();
        if (loc_desc != null) {
            stmt.bindString(19, loc_desc);
        }
 
        String rank = entity.getRank();
        if (rank != null) {
            stmt.bindString(20, rank);
        }
 
        Integer check_num = entity.getCheck_num();
        if (check_num != null) {
            stmt.bindLong(21, check_num);
        }
 
        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(22, score);
        }
 
        String has_upload = entity.getHas_upload();
        if (has_upload != null) {
            stmt.bindString(23, has_upload);
        }
 
        Integer score_valid = entity.getScore_valid();
        if (score_valid != null) {
            stmt.bindLong(24, score_valid);
        }
 
        Integer max_pace = entity.getMax_pace();
        if (max_pace != null) {
            stmt.bindLong(25, max_pace);
        }
 
        Integer min_pace = entity.getMin_pace();
        if (min_pace != null) {
            stmt.bindLong(26, min_pace);
        }
 
        Integer avg_pace = entity.getAvg_pace();
        if (avg_pace != null) {
            stmt.bindLong(27, avg_pace);
        }
 
        Integer avg_speed = entity.getAvg_speed();
        if (avg_speed != null) {
            stmt.bindLong(28, avg_speed);
        }
 
        Integer step_num = entity.getStep_num();
        if (step_num != null) {
            stmt.bindLong(29, step_num);
        }
 
        Integer step_feq = entity.getStep_feq();
        if (step_feq != null) {
            stmt.bindLong(30, step_feq);
        }
 
        Integer calorie = entity.getCalorie();
        if (calorie != null) {
            stmt.bindLong(31, calorie);
        }
 
        Integer climbing = entity.getClimbing();
        if (climbing != null) {
            stmt.bindLong(32, climbing);
        }
 
        String track_file_path = entity.getTrack_file_path();
        if (track_file_path != null) {
            stmt.bindString(33, track_file_path);
        }
 
        String act_id = entity.getAct_id();
        if (act_id != null) {
            stmt.bindString(34, act_id);
        }
 
        String act_level_id = entity.getAct_level_id();
        if (act_level_id != null) {
            stmt.bindString(35, act_level_id);
        }
 
        // The reserved columns follow the same nullable pattern, and reserved4 at parameter 40 is
        // the last of the 40 columns.
        String reserved0 = entity.getReserved0();
        if (reserved0 != null) {
            stmt.bindString(36, reserved0);
        }
 
        String reserved1 = entity.getReserved1();
        if (reserved1 != null) {
            stmt.bindString(37, reserved1);
        }
 
        String reserved2 = entity.getReserved2();
        if (reserved2 != null) {
            stmt.bindString(38, reserved2);
        }
 
        String reserved3 = entity.getReserved3();
        if (reserved3 != null) {
            stmt.bindString(39, reserved3);
        }
 
        String reserved4 = entity.getReserved4();
        if (reserved4 != null) {
            stmt.bindString(40, reserved4);
        }
    }

    /**
     * Reads only the primary key from the first column of this entity's columns. A NULL _id gives
     * a null key rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a cursor row that begins
        // with other data can still be read. With offset 5, for example, _id comes from column 5
        // and run_type from column 10.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RouteInfoEntity readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing all 40 columns to its constructor in ordinal order.
        // Argument position, column offset and property ordinal must stay aligned, because a
        // swapped argument of the same type would still compile and quietly put data in the wrong
        // field. Nullable columns are checked with isNull first, since getInt and getLong return
        // primitives and cannot yield null on their own.
        RouteInfoEntity entity = new RouteInfoEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // session_key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // route_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // game_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // group_name
            cursor.getString(offset + 5), // run_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ot_type
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // ot_start_type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // map_center
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // map_tile_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // https_map_tile_url
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // show_satellite_tile
            cursor.getInt(offset + 12), // distance
            new java.util.Date(cursor.getLong(offset + 13)), // start_time
            new java.util.Date(cursor.getLong(offset + 14)), // end_time
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // order_num
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // duration
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // share_num
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // loc_desc
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // rank
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // check_num
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // score
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // has_upload
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // score_valid
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // max_pace
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // min_pace
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // avg_pace
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // avg_speed
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // step_num
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // step_feq
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30), // calorie
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // climbing
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // track_file_path
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // act_id
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // act_level_id
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // reserved0
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // reserved1
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // reserved2
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // reserved3
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39) // reserved4
        );
        // The entity is returned as built; this method only reads columns of the current row and
        // does not move the cursor.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RouteInfoEntity entity, int offset) {
        // Refreshes an existing entity in place, using the same column-to-field mapping as the
        // constructor path. Both readEntity methods must therefore change together whenever a
        // column changes.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSession_key(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRoute_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGame_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGroup_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // run_type, distance and the two dates are read without an isNull check, relying on their
        // NOT NULL columns to always hold a value.
        entity.setRun_type(cursor.getString(offset + 5));
        entity.setOt_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOt_start_type(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setMap_center(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMap_tile_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHttps_map_tile_url(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setShow_satellite_tile(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDistance(cursor.getInt(offset + 12));
        // Each call creates a fresh Date from the stored milliseconds and replaces the entity's
        // reference; it does not change the Date object the entity held before.
        entity.setStart_time(new java.util.Date(cursor.getLong(offset + 13)));
        entity.setEnd_time(new java.util.Date(cursor.getLong(offset + 14)));
        entity.setOrder_num(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDuration(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setShare_num(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setLoc_desc(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRank(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCheck_num(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setScore(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setHas_upload(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setScore_valid(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setMax_pace(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setMin_pace(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setAvg_pace(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setAvg_speed(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setStep_num(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setStep_feq(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setCalorie(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30));
        entity.setClimbing(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setTrack_file_path(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setAct_id(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setAct_level_id(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setReserved0(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setReserved1(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setReserved2(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setReserved3(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setReserved4(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RouteInfoEntity entity, long rowId) {
        // After an insert, the row id SQLite assigned is written into the entity, so later updates
        // and deletes can find the row by _id. On a table that has never held a row, an insert
        // with a null id gets row id 1, which then becomes the entity's id.
        entity.setId(rowId);
        // The same row id is returned as the entity's key.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RouteInfoEntity entity) {
        // A null entity yields a null key instead of throwing. An entity whose id was never set
        // also yields null, since the key is just the id field.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares that rows of this table may be changed by updates, not only
        // inserted and deleted.
        return true;
    }
    
}
