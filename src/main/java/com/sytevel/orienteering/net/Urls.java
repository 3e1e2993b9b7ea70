/*
 * Builds the full address of each backend endpoint and web page by appending a fixed path to one
 * of two bases. API paths go through getFormattedUrl, which adds /run_v2. The activity detail and
 * user protocol pages go through getHostUrl instead. Both bases check the orienteering.server
 * system property first on every call and cache nothing, so setting the property redirects all
 * URLs at once.
 */
package com.sytevel.orienteering.net;

import com.sytevel.orienteering.commlib.Environment;

/**
 * Url管理类
 */

public class Urls {

    /**
     * Base for web pages: the override if it is set, otherwise a test host in the dev environment
     * and the production host in any other.
     */
    private static String getHostUrl() {
        // -Dorienteering.server=http://127.0.0.1:8399 points the app at the local backend stand-in
        String server = System.getProperty("orienteering.server");
        // Any non-null value wins over the environment check, with no check of its format or of a
        // trailing slash.
        if (server != null) return server;
        if (Environment.isDevEnv()) {
            return "http://test.orienteering.example";
        } else {
            return "https://www.orienteering.example";
        }
    }

    // 接口地址在开发环境下同样使用正式环境
    private static String getFormattedUrl() {
        String hostUrl;
        String server = System.getProperty("orienteering.server");
        if (server != null) return server + "/run_v2";
        // In the dev environment, API calls get this production base while pages built on
        // getHostUrl go to the test host.
        if (Environment.isDevEnv()) {
            hostUrl = "https://www.orienteering.example/run_v2";
        } else {
            hostUrl = "https://www.orienteering.example/run_v2";
        }
        return hostUrl;
    }

    /**
     * 获取验证码
     */
    public static String getSendSmsUrl() {
        // Every getter joins base and path with plain concatenation, so each path must start with
        // a slash and a base must not end with one.
        return getFormattedUrl() + "/send_sms";
    }

    public static String getOldLoginUrl() {
        return getFormattedUrl() + "/login";
    }
    public static String getAppNewsUrl(){
        return getFormattedUrl() +"/get_app_news";
    }
    public static String getRunListUrl() {
        return getFormattedUrl() + "/get_run_list";
    }

    public static String getTrackInfoUrl() {
        return getFormattedUrl() + "/get_route_info";
    }


    public static String getMapInfoUrl() {
        return getFormattedUrl() + "/get_act_map";
    }

    /**
     * 我的活动活动列表
     */
    public static String getMyActListUrl() {
        return getFormattedUrl() + "/get_my_act_list";
    }


    /**
     * 完赛接口
     */
    public static String getFinishActUrl() {
        return getFormattedUrl() + "/finish_act";
    }

    /**
     * 获取我的活动进行时接口
     */

    public static String getActStatusInfoUrl() {
        return getFormattedUrl() + "/get_act_status_info";
    }

    /**
     * 获取首页跑步信息
     */
    public static String getHomeRunInfoUrl() {
        return getFormattedUrl() + "/get_home_run_info";
    }


    /**
     * 获取活动列表
     */
    public static String getActListUrl() {
        return getFormattedUrl() + "/get_act_list";
    }


    /**
     * 到达检查点接口
     */
    public static String getReachCheckPointUrl() {
        return getFormattedUrl() + "/reach_check_point";
    }

    /**
     * 校验短信验证码
     */
    public static String getCheckSmsUrl() {
        return getFormattedUrl() + "/check_sms";
    }

    /**
     * 重置账号密码
     */
    public static String getResetPwdUrl() {
        return getFormattedUrl() + "/reset_pwd";
    }

    /**
     * This is a separate endpoint from /send_sms, used for sending a code again.
     */
    public static String getResendSmsUrl() {
        return getFormattedUrl() + "/resend_sms";
    }

    /**
     * 注册接口
     */
    public static String getRegistUrl() {
        return getFormattedUrl() + "/register";
    }

    /**
     * 获取图形验证码
     */
    public static String getImgCodeUrl() {
        return getFormattedUrl() + "/get_verify_code";
    }

    /**
     * 获取用户信息
     */
    public static String getUserInfoUrl() {
        return getFormattedUrl() + "/get_profile";
    }


    /**
     * 保存用户信息
     */
    public static String getModifyUserInfoUrl() {
        return getFormattedUrl() + "/modify_profile";
    }


    /**
     * 获取领卡信息
     */
    public static String getApplyCardUrl() {
        return getFormattedUrl() + "/get_apply_card";
    }

    /**
     * 修改领卡配送信息接口
     */
    public static String getModifyApplyCardUrl() {
        return getFormattedUrl() + "/modify_apply_card";
    }

    /**
     * 上传轨迹信息
     */
    public static String getUploadRouteInfoUrl(){
        return getFormattedUrl() +"/upload_route_info";
    }

    /**
     * 获取我的订单列表
     */
    public static String getMyOrderUrl() {
        return getFormattedUrl() + "/get_orders";
    }

    /**
     * 获取订单详情
     */
    public static String getOrderDetail() {
        // Unlike its neighbours, this getter has no Url suffix in its name, but it returns a full
        // address in the same way.
        return getFormattedUrl() + "/get_order_detail";
    }

    /**
     * 取消订单
     */
    public static String getCancelOrderUrl() {
        return getFormattedUrl() + "/cancel_order";
    }

    /**
     * 删除订单
     */
    public static String getDelOrderUrl() {
        return getFormattedUrl() + "/del_order";
    }

    /**
     * 微信登陆
     */
    public static String getWxLogin() {
        return getFormattedUrl() + "/wx_login";
    }

    /**
     * 判断第三方登陆是否绑定
     */
    public static String getWxBding() {
        return getFormattedUrl() + "/is_bind";
    }

    /**
     *重新支付订单
     */
    public static String getRepayOrderUrl(){
        return getFormattedUrl()+"/re_pay_order";
    }

    /**
     * Despite the name, this returns the address of the /get_qiniu_token endpoint, not a token.
     */
    public static String getQiNiuToken(){
        return getFormattedUrl()+"/get_qiniu_token";
    }
    public static String getCheckUpdateUrl(){
        return getFormattedUrl()+"/check_update";
    }
    public static String getApplyActUrl(){
        return getFormattedUrl()+"/apply_act";
    }
    public static String getFeedBackUrl(){
        return getFormattedUrl()+"/feedback";
    }

    /**
     * 开屏广告
     */
    public static String getLoadingAdInfoUrl(){
        return getFormattedUrl()+"/get_ad_info";
    }
    public static String getTopActUrl(){
        return getFormattedUrl()+"/get_top_act";
    }
    /**
     * The path /get_home_environment does not match the method name, so search by path when
     * tracing this call on the server side.
     */
    public static String getWeatherUrl(){
        return getFormattedUrl()+"/get_home_environment";
    }

    /**
     * 分享数据
     * @return url
     */
    public static String getShareDataUrl(){
        return getFormattedUrl()+"/get_share_data";
    }
    public static String getGameDetailUrl(String gameid){
        // This is built on getHostUrl rather than the /run_v2 base, so it follows the test or
        // production host choice. The gameid is appended as given: for example, 42 gives
        // .../h5/html/act/detail.html?act_id=42.
        return getHostUrl()+"/h5/html/act/detail.html?act_id="+gameid;
    }

    public static String getShareRoutePointInfoUrl() {
        return getFormattedUrl() + "/get_share_route_point_info";
    }
    /**
     * The offline variant is its own endpoint next to /reach_check_point, not a parameter of it.
     */
    public static String getReachCheckPointOfflineUrl() {
        return getFormattedUrl() + "/reach_check_point_offline";
    }

    /**
     * 用户协议页面
     */
    public static String getProtocolUrl() {
        // Like the activity detail page, this is built on getHostUrl, so it uses the same test or
        // production host.
        return getHostUrl() + "/h5/html/protocol.html";
    }

}
