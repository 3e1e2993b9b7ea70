/*
 * Holds one route record as a plain serializable bean: private fields with matching getters and
 * setters, three constructors, and string constants for the run type and upload flag values. No
 * method checks a value or reads a field other than its own. Every setter stores what it gets,
 * including null, and every getter returns what was last stored. The only derived value is
 * isHasSync, which turns the string upload flag into a boolean. Callers either start from the
 * no-argument or id-only constructor and call setters, or pass every field at once to the full
 * constructor.
 */
package com.sytevel.orienteering.db.route.entity;

import java.io.Serializable;
import java.util.Date;

public class RouteInfoEntity implements Serializable {
    /**
     * Run type values are stored as strings, so compare them with equals rather than ==; a
     * run_type holding any other string, or null, matches neither constant.
     */
    public static final String RUN_TYPE_RUN = "1";
    public static final String RUN_TYPE_OT = "2";

    /**
     * Values meant for has_upload; isHasSync tests against the literal "1", the same value as
     * HAS_UPLOADED_YES, so changing this constant alone would not change what isHasSync reports.
     */
    public static final String HAS_UPLOADED_NO = "0";
    public static final String HAS_UPLOADED_YES = "1";


    /**
     * Boxed, so it stays null until it is set, unlike distance.
     */
    private Long id;
    private String session_key;
    private String route_id;
    private String game_name;
    private String group_name;
    private String run_type;
    private String ot_type;
    private Integer ot_start_type;
    private String map_center;
    private String map_tile_url;
    private String https_map_tile_url;
    private String show_satellite_tile;
    /**
     * Distance is the only primitive field: it defaults to 0 and can never be null, while every
     * other numeric field is boxed, defaults to null and needs a null check before unboxing.
     */
    private int distance;
    /**
     * The Date getters and setters pass the same object reference in and out, so changing a Date
     * after setting it or reading it also changes this entity's value.
     */
    private Date start_time;
    private Date end_time;
    private String order_num;
    private Integer duration;
    private String share_num;
    private String loc_desc;
    private String rank;
    private Integer check_num;
    private Integer score;
    /**
     * Upload flag kept as a string, expected to hold HAS_UPLOADED_NO or HAS_UPLOADED_YES; no code
     * in this class enforces that.
     */
    private String has_upload;
    private Integer score_valid;
    private Integer max_pace;
    private Integer min_pace;
    private Integer avg_pace;
    private Integer avg_speed;
    private Integer step_num;
    private Integer step_feq;
    private Integer calorie;
    private Integer climbing;
    private String track_file_path;
    private String act_id;
    private String act_level_id;
    /**
     * Five spare string fields with plain getters and setters; no logic in this class depends on
     * them.
     */
    private String reserved0;
    private String reserved1;
    private String reserved2;
    private String reserved3;
    private String reserved4;

    /**
     * Leaves every reference field null and distance at 0; fill fields through the setters
     * afterwards.
     */
    public RouteInfoEntity() {
    }

    /**
     * Sets only the id, so has_upload stays null and isHasSync returns false until the flag is
     * set.
     */
    public RouteInfoEntity(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the field declaration order one to one. Many adjacent parameters share a
     * type, for example game_name and group_name are both String. Passing two of them in swapped
     * order still compiles and silently stores each value in the wrong field.
     */
    public RouteInfoEntity(Long id, String session_key, String route_id, String game_name, String group_name, String run_type, String ot_type, Integer ot_start_type, String map_center, String map_tile_url, String https_map_tile_url, String show_satellite_tile, int distance, Date start_time, Date end_time, String order_num, Integer duration, String share_num, String loc_desc, String rank, Integer check_num, Integer score, String has_upload, Integer score_valid, Integer max_pace, Integer min_pace, Integer avg_pace, Integer avg_speed, Integer step_num, Integer step_feq, Integer calorie, Integer climbing, String track_file_path, String act_id, String act_level_id, String reserved0, String reserved1, String reserved2, String reserved3, String reserved4) {
        this.id = id;
        this.session_key = session_key;
        this.route_id = route_id;
        this.game_name = game_name;
        this.group_name = group_name;
        this.run_type = run_type;
        this.ot_type = ot_type;
        this.ot_start_type = ot_start_type;
        this.map_center = map_center;
        this.map_tile_url = map_tile_url;
        this.https_map_tile_url = https_map_tile_url;
        this.show_satellite_tile = show_satellite_tile;
        this.distance = distance;
        this.start_time = start_time;
        this.end_time = end_time;
        this.order_num = order_num;
        this.duration = duration;
        this.share_num = share_num;
        this.loc_desc = loc_desc;
        this.rank = rank;
        this.check_num = check_num;
        this.score = score;
        this.has_upload = has_upload;
        this.score_valid = score_valid;
        this.max_pace = max_pace;
        this.min_pace = min_pace;
        this.avg_pace = avg_pace;
        this.avg_speed = avg_speed;
        this.step_num = step_num;
        this.step_feq = step_feq;
        this.calorie = calorie;
        this.climbing = climbing;
        this.track_file_path = track_file_path;
        this.act_id = act_id;
        this.act_level_id = act_level_id;
        this.reserved0 = reserved0;
        this.reserved1 = reserved1;
        this.reserved2 = reserved2;
        this.reserved3 = reserved3;
        this.reserved4 = reserved4;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSession_key() {
        return session_key;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }

    public String getRoute_id() {
        return route_id;
    }

    public void setRoute_id(String route_id) {
        this.route_id = route_id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getRun_type() {
        return run_type;
    }

    public void setRun_type(String run_type) {
        this.run_type = run_type;
    }

    public String getOt_type() {
        return ot_type;
    }

    public void setOt_type(String ot_type) {
        this.ot_type = ot_type;
    }

    public Integer getOt_start_type() {
        return ot_start_type;
    }

    public void setOt_start_type(Integer ot_start_type) {
        this.ot_start_type = ot_start_type;
    }

    public String getMap_center() {
        return map_center;
    }

    public void setMap_center(String map_center) {
        this.map_center = map_center;
    }

    public String getMap_tile_url() {
        return map_tile_url;
    }

    public void setMap_tile_url(String map_tile_url) {
        this.map_tile_url = map_tile_url;
    }

    public String getHttps_map_tile_url() {
        return https_map_tile_url;
    }

    public void setHttps_map_tile_url(String https_map_tile_url) {
        this.https_map_tile_url = https_map_tile_url;
    }

    public String getShow_satellite_tile() {
        return show_satellite_tile;
    }

    public void setShow_satellite_tile(String show_satellite_tile) {
        this.show_satellite_tile = show_satellite_tile;
    }

    /**
     * Returns 0 both for a stored distance of zero and for an instance whose distance was never
     * set.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public Date getStart_time() {
        return start_time;
    }

    public void setStart_time(Date start_time) {
        this.start_time = start_time;
    }

    public Date getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Date end_time) {
        this.end_time = end_time;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getShare_num() {
        return share_num;
    }

    public void setShare_num(String share_num) {
        this.share_num = share_num;
    }

    public String getLoc_desc() {
        return loc_desc;
    }

    public void setLoc_desc(String loc_desc) {
        this.loc_desc = loc_desc;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public Integer getCheck_num() {
        return check_num;
    }

    public void setCheck_num(Integer check_num) {
        this.check_num = check_num;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getHas_upload() {
        return has_upload;
    }

    /**
     * Any string is accepted; use the HAS_UPLOADED constants so that isHasSync reads the flag as
     * intended.
     */
    public void setHas_upload(String has_upload) {
        this.has_upload = has_upload;
    }

    public Integer getScore_valid() {
        return score_valid;
    }

    public void setScore_valid(Integer score_valid) {
        this.score_valid = score_valid;
    }

    public Integer getMax_pace() {
        return max_pace;
    }

    public void setMax_pace(Integer max_pace) {
        this.max_pace = max_pace;
    }

    public Integer getMin_pace() {
        return min_pace;
    }

    public void setMin_pace(Integer min_pace) {
        this.min_pace = min_pace;
    }

    public Integer getAvg_pace() {
        return avg_pace;
    }

    public void setAvg_pace(Integer avg_pace) {
        this.avg_pace = avg_pace;
    }

    public Integer getAvg_speed() {
        return avg_speed;
    }

    public void setAvg_speed(Integer avg_speed) {
        this.avg_speed = avg_speed;
    }

    public Integer getStep_num() {
        return step_num;
    }

    public void setStep_num(Integer step_num) {
        this.step_num = step_num;
    }

    public Integer getStep_feq() {
        return step_feq;
    }

    public void setStep_feq(Integer step_feq) {
        this.step_feq = step_feq;
    }

    public Integer getCalorie() {
        return calorie;
    }

    public void setCalorie(Integer calorie) {
        this.calorie = calorie;
    }

    public Integer getClimbing() {
        return climbing;
    }

    public void setClimbing(Integer climbing) {
        this.climbing = climbing;
    }

    public String getTrack_file_path() {
        return track_file_path;
    }

    public void setTrack_file_path(String track_file_path) {
        this.track_file_path = track_file_path;
    }

    public String getAct_id() {
        return act_id;
    }

    public void setAct_id(String act_id) {
        this.act_id = act_id;
    }

    public String getAct_level_id() {
        return act_level_id;
    }

    public void setAct_level_id(String act_level_id) {
        this.act_level_id = act_level_id;
    }

    public String getReserved0() {
        return reserved0;
    }

    public void setReserved0(String reserved0) {
        this.reserved0 = reserved0;
    }

    public String getReserved1() {
        return reserved1;
    }

    public void setReserved1(String reserved1) {
        this.reserved1 = reserved1;
    }

    public String getReserved2() {
        return reserved2;
    }

    public void setReserved2(String reserved2) {
        this.reserved2 = reserved2;
    }

    public String getReserved3() {
        return reserved3;
    }

    public void setReserved3(String reserved3) {
        this.reserved3 = reserved3;
    }

    public String getReserved4() {
        return reserved4;
    }

    public void setReserved4(String reserved4) {
        this.reserved4 = reserved4;
    }

    /**
     * True only when has_upload equals "1". Calling equals on the literal means a null flag gives
     * false instead of throwing. For example, "1" gives true, while "0", null or "yes" all give
     * false.
     */
    public boolean isHasSync() {
        return "1".equals(has_upload);
    }
}
