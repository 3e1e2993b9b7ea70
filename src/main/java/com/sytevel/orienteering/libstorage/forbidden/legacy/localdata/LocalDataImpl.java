/*
 * Persists app settings and user state on Android using two storage mechanisms behind the
 * ILocalData contract. Scalar values such as phone number, device id, timestamps, alert flags and
 * push ids go to private SharedPreferences files, and every write is committed synchronously.
 * Whole objects (user data and user info) are written with Java serialization to private files by
 * save and read back by get, which checks the type. The class holds no fields, so every call goes
 * back to preferences or files and sees whatever was last committed. setDefault and setLogOut
 * reuse the save methods to clear user state.
 */
package com.sytevel.orienteering.libstorage.forbidden.legacy.localdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sytevel.orienteering.commlib.log.Lg;
import com.sytevel.orienteering.commlib.utils.AppUtil;
import com.sytevel.orienteering.libstorage.ILocalData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
class LocalDataImpl implements ILocalData {

    private static final String TAG = "LocalData";
    /**
     * Preferences file shared by most scalar settings here; the notification switch, push ids and
     * intl wifi values use their own files.
     */
    private static final String PREFERENCES_NAME = "pa_wifi_config";
    /**
     * Used as a preferences file name, not as a key, by the intl wifi methods.
     */
    private static final String KEY_INTL_WIFI = "intl_wifi";
    /**
     * Like KEY_USER_INFO, names a file in the app's private files directory that holds one
     * serialized object.
     */
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_USER_INFO = "user_info";

    @Override
    public boolean isScanApNotification(Context context) {
        // Reads its own preferences file; the switch is on by default until setScanApNotification
        // stores a value.
        SharedPreferences sp = context.getSharedPreferences("notification_switch", Context.MODE_PRIVATE);
        return sp.getBoolean("switch", true);
    }

    @Override
    public void setScanApNotification(Context context, boolean switchOpen) {
        SharedPreferences sp = context.getSharedPreferences("notification_switch", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("switch", switchOpen);
        // commit writes to disk before returning; its boolean result is dropped here and in the
        // other setters.
        editor.commit();
    }

    @Override
    public void saveUserData(Context context, Serializable serializable, String reason) {
        // Only the object is serialized and reason is not stored; a null object writes a
        // serialized null, which get later returns as null.
        save(context, KEY_USER_DATA, serializable);
    }

    @Override
    public <T> T get(Context context, String name, Class<T> clazz) {
        ObjectInputStream oInputStream = null;
        FileInputStream fInputStream = null;
        try {
            // Resolves name inside the app's private files directory; a missing file means nothing
            // was saved yet, so null is returned without logging.
            File file = context.getFileStreamPath(name);
            if (!file.exists()) {
                return null;
            }
            fInputStream = new FileInputStream(file);
            oInputStream = new ObjectInputStream(fInputStream);

            // Read or class-resolution failures land in the catch and yield null, as do a stored
            // null and an object of another type, e.g. a saved String requested as Integer.
            Object obj = oInputStream.readObject();
            if (obj != null && clazz.isInstance(obj)) {
                // The unchecked cast cannot fail because isInstance has just confirmed the type.
                return (T) obj;
            }
        } catch (Exception e) {
            Log.w(TAG,"",e);
        } finally {
            // Close errors are swallowed so they cannot replace the result already chosen in the
            // try block.
            try {
                if (oInputStream != null)
                    oInputStream.close();
                if (fInputStream != null)
                    fInputStream.close();
            } catch (IOException e) {

            }
        }
        return null;
    }

    @Override
    public boolean save(Context context, String name, Serializable serializable) {
        boolean b = false;
        ObjectOutputStream oOutputStream = null;
        try {
            File file = context.getFileStreamPath(name);
            // FileOutputStream truncates an existing file, so each save replaces the previous
            // object rather than appending.
            oOutputStream = new ObjectOutputStream(new FileOutputStream(file));
            oOutputStream.writeObject(serializable);
            oOutputStream.flush();
            // Reached only after writeObject and flush both complete; any exception leaves b
            // false.
            b = true;
        } catch (Exception e) {
            Log.w(TAG,"",e);
        } finally {
            try {
                // Closing the object stream also closes the file stream it wraps.
                if (oOutputStream != null)
                    oOutputStream.close();
            } catch (IOException exception) {
                Lg.e("save exception", exception);
            }
        }
        return b;
    }

    @Override
    public Object getUserData(Context context, Class clazz) {
        // Reads the file written by saveUserData; null if it was cleared with a null object or
        // holds another type.
        return get(context, KEY_USER_DATA, clazz);
    }

    @Override
    public void saveMobilePhone(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Putting null removes the key, so getMobliePhone then falls back to its null default.
        editor.putString("MobliePhone", phone);
        editor.commit();
    }

    @Override
    public String getMobliePhone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("MobliePhone", null);
    }

    @Override
    public void saveSendMessageCodeTime(Context context, long millis) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("SendMessageCodeTime", millis);
        editor.commit();
    }

    @Override
    public long getSendMessageCodeTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // 0 means no send time has been saved.
        return sp.getLong("SendMessageCodeTime", 0);
    }

    @Override
    public void saveConnectOkTime(Context context, long millis) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ConnectOkTime", millis);
        editor.commit();
    }

    @Override
    public long getConnectOkTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // -1, unlike the 0 default for SendMessageCodeTime, marks that no successful connect time
        // has been saved.
        return sp.getLong("ConnectOkTime", -1);
    }

    @Override
    public void saveUserNum(Context context, String userNum) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserNum", userNum);
        editor.commit();
    }

    @Override
    public String getUserNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("UserNum", null);
    }

    @Override
    public void saveDeviceId(Context context, String deviceId) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("DeviceId", deviceId);
        editor.commit();
    }

    @Override
    public String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("DeviceId", null);
    }

    @Override
    public void clearConnectFailedTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes an empty set instead of removing the key; getConnectFailedTime then returns an
        // empty list.
        editor.putStringSet("ConnectFailedTimeSet", new HashSet<String>());
        editor.commit();
    }

    @Override
    public void saveConnectFailedTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // copy the stored set; the instance returned by SharedPreferences must not be modified
        Set<String> set = new HashSet<>(sp.getStringSet("ConnectFailedTimeSet", new HashSet<String>()));
        // Times are stored as decimal millisecond strings; two failures in the same millisecond
        // collapse into one set entry.
        set.add(String.valueOf(System.currentTimeMillis()));
        editor.putStringSet("ConnectFailedTimeSet", set);
        editor.commit();
    }

    @Override
    public List<Long> getConnectFailedTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The returned set is only iterated here, so no copy is needed.
        Set<String> set = sp.getStringSet("ConnectFailedTimeSet", new HashSet<String>());

        List<Long> list = new ArrayList<>();
        for (String s : set) {
            // Parsing relies on each entry being a decimal string as written by
            // saveConnectFailedTime.
            list.add(Long.valueOf(s));
        }

        // A string set has no order, so the times are sorted ascending; stored {"300","100"}
        // yields [100, 300].
        Collections.sort(list);
        return list;
    }

    @Override
    public void savePushId(Context context, String userNum, String role, String id) {
        // Null or empty user numbers all map to one placeholder, so ids saved while logged out
        // share a key.
        if (TextUtils.isEmpty(userNum)) {
            userNum = "noLogin";
        }
        SharedPreferences sp = context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Key is userNum and role joined by an underscore, e.g. userNum "" and role "r" give
        // "noLogin_r"; getPushId builds the same key.
        editor.putString(String.format("%s_%s", userNum, role), id);
        editor.commit();
    }

    @Override
    public String getPushId(Context context, String userNum, String role) {
        if (TextUtils.isEmpty(userNum)) {
            userNum = "noLogin";
        }
        SharedPreferences sp = context.getSharedPreferences("push_config", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no id is stored.
        return sp.getString(String.format("%s_%s", userNum, role), "");
    }


    @Override
    public void saveRegisterReason(Context context, String reason) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("register_reason", reason);
        editor.commit();
    }

    @Override
    public String getRegisterReason(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString("register_reason", null);
    }

    @Override
    public void setDefault(Context context) {
        // Clears user data, phone and user info while other settings remain; these calls dispatch
        // virtually, so LocalDataMemoryImpl's cached user data is reset too.
        saveUserData(context, null, "setDefault");
        saveMobilePhone(context, null);
        saveUserInfo(context, null);
    }

    @Override
    public void setLogOut(Context context, String reason) {
        // Clears only the serialized user data; phone, user info and all preferences stay in
        // place.
        saveUserData(context, null, reason);
    }

    @Override
    public void saveUserInfo(Context context, Serializable serializable) {
        save(context, KEY_USER_INFO, serializable);
    }

    @Override
    public Object getUserInfo(Context context, Class clazz) {
        return get(context, KEY_USER_INFO, clazz);
    }

    @Override
    public boolean getAlertFetchMsg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Defaults to true; updateAlertFetchMsg can only set it to false, and no method here sets
        // it back.
        return sp.getBoolean("AlertFetchMsg", true);
    }

    @Override
    public void updateAlertFetchMsg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editior = sp.edit();
        editior.putBoolean("AlertFetchMsg", false);
        editior.commit();
    }

    @Override
    public boolean getAlertFetchLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Same one-way flag pattern as AlertFetchMsg, defaulting to true.
        return sp.getBoolean("AlertFetchLocation", true);
    }

    @Override
    public void updateAlertFetchLocation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editior = sp.edit();
        editior.putBoolean("AlertFetchLocation", false);
        editior.commit();
    }

    @Override
    public void saveUserBehaviorVersion(Context context, boolean register) {
        // register picks which of two keys is written; the value is always the current app version
        // name, not a caller argument.
        String key = register ? "BehaviorRegisterVersionName" : "BehaviorStartVersionName";
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, AppUtil.getVersionName(context));
        editor.commit();
    }

    @Override
    public String getUserBehaviorVersion(Context context, boolean register) {
        String key = register ? "BehaviorRegisterVersionName" : "BehaviorStartVersionName";
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Empty string when no version was recorded for that key.
        return sp.getString(key, "");
    }

    @Override
    public void saveIntlWifiActivityEndTime(Context context, String mark, String time) {
        SharedPreferences sp = context.getSharedPreferences(KEY_INTL_WIFI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keys are the mark plus a fixed suffix, e.g. mark "A" stores under "AactivityEndTime".
        editor.putString(mark + "activityEndTime", time);
        editor.commit();

        // Each save also records mark as the InternationalKey in the same file, replacing any
        // earlier mark.
        saveInternationalKey(context, mark);
    }

    @Override
    public String getIntlWifiActivityEndTime(Context context, String mark, String defaultTime) {
        SharedPreferences sp = context.getSharedPreferences(KEY_INTL_WIFI, Context.MODE_PRIVATE);
        return sp.getString(mark + "activityEndTime", defaultTime);
    }

    @Override
    public void saveIntlWifiOnlineTime(Context context, String mark, String time) {
        SharedPreferences sp = context.getSharedPreferences(KEY_INTL_WIFI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(mark + "onlineTime", time);
        editor.commit();

        saveInternationalKey(context, mark);
    }

    @Override
    public String getIntlWifiOnlineTime(Context context, String mark, String defaultTime) {
        SharedPreferences sp = context.getSharedPreferences(KEY_INTL_WIFI, Context.MODE_PRIVATE);
        return sp.getString(mark + "onlineTime", defaultTime);
    }

    @Override
    public void saveInternationalKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(KEY_INTL_WIFI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // A single value, so only the most recently saved mark is kept.
        editor.putString("InternationalKey", key);
        editor.commit();
    }

    @Override
    public void saveMainTabVIPWaterMark(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The caller's key gets a fixed suffix appended; the matching read defaults to false.
        editor.putBoolean(key + "maintabvipwatermark", value);
        editor.commit();
    }

    @Override
    public boolean getMainTabVIPWaterMark(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key + "maintabvipwatermark", false);
    }
}
