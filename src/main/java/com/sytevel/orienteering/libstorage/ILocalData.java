/*
 * Declares deprecated accessors for values kept by the app: user info and data, device id, phone
 * number, timestamps, prompt flags, and several values scoped by a user account or an account id.
 * Every method takes a Context, and most come as a get and save pair for one item.
 */
package com.sytevel.orienteering.libstorage;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

@Deprecated
public interface ILocalData {
    /**
     * Returns Object, so callers cast the result to the class they pass in; saveUserInfo accepts
     * any Serializable.
     */
    Object getUserInfo(Context context, Class clazz);

    void saveUserInfo(Context context, Serializable obj);

    String getDeviceId(Context context);

    void saveDeviceId(Context context, String id);

    String getMobliePhone(Context context);

    void saveMobilePhone(Context context, String mobilePhone);

    String getRegisterReason(Context context);

    void saveRegisterReason(Context context, String reason);

    <T> T get(Context context, String key, Class<T> clazz);

    /**
     * The generic pair stores any Serializable under a key chosen by the caller; save reports the
     * outcome as a boolean, and get returns the value typed by its Class argument.
     */
    boolean save(Context context, String key, Serializable obj);

    /**
     * 获取发送短信时的时间
     */
    long getSendMessageCodeTime(Context context);

    /**
     * 保存发送短信的时间
     */
    void saveSendMessageCodeTime(Context context, long time);

    //更新保存的短信推荐
    void updateAlertFetchMsg(Context context);

    //获取短信的推送状态
    boolean getAlertFetchMsg(Context context);

    //更新保存的地址推荐
    void updateAlertFetchLocation(Context context);

    //获取地址的推送状态
    boolean getAlertFetchLocation(Context context);

    String getUserNum(Context context);

    void saveUserNum(Context context, String userNum);

    long getConnectOkTime(Context context);

    void saveConnectOkTime(Context context, long time);

    void saveUserData(Context context, Serializable obj, String tag);
    Object getUserData(Context context, Class clazz);

    public boolean isScanApNotification(final Context context);

    public void setScanApNotification(final Context context, boolean state);

    public void saveConnectFailedTime(final Context context);

    /**
     * The getter returns a List of Long values and has a matching clear method, unlike the single
     * connectOk time above.
     */
    public List<Long> getConnectFailedTime(final Context context);

    public void clearConnectFailedTime(final Context context);

    public void setDefault(Context context);

    public void saveInternationalKey(Context context, String key);

    public void setLogOut(final Context context, final String userAccount);

    /**
     * getPushId receives a userPushId together with the account, while savePushId also takes an
     * accountId.
     */
    public String getPushId(Context context, final String userAccount, String userPushId);

    public void savePushId(Context context, final String userAccount, final String pushId, final String accountId);

    public boolean getMainTabVIPWaterMark(Context context,final String accountId);

    public void saveMainTabVIPWaterMark(Context context,final String accountId,final boolean bWaterMark);

    public void saveIntlWifiOnlineTime(Context context,final String userAccount,final String onlineTime);

    public void saveIntlWifiActivityEndTime(Context context,final String userAccount,final String activityEndTime);

    /**
     * These getters take a default value supplied by the caller.
     */
    public String getIntlWifiOnlineTime(Context context,final String userAccount,final String defaultValue);

    public String getIntlWifiActivityEndTime(Context context,final String userAccount,final String defaultValue);

    public void saveUserBehaviorVersion(Context context,boolean bSuc);

    /**
     * The save takes a success flag while the get takes an isIntlOrCn flag, so the two calls are
     * not keyed the same way.
     */
    public String getUserBehaviorVersion(Context context,boolean isIntlOrCn);
}
