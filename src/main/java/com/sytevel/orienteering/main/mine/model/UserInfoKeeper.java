/*
 * Holds the current user's info in a static field backed by encrypted shared preferences, so it
 * survives restarts. setUserInfo writes both the field and storage. getUserInfo loads from storage
 * lazily while the field is empty.
 */
package com.sytevel.orienteering.main.mine.model;

import android.text.TextUtils;

import com.sytevel.orienteering.MainApplication;
import com.sytevel.orienteering.libstorage.ILibStorageContract;
import com.sytevel.orienteering.libstorage.ISharedPreference;

import java.io.IOException;

public class UserInfoKeeper {
    private static UserInfoResponse.Data userInfo;

    /**
     * Passing null clears the stored entry by writing an empty string, which getUserInfo treats as
     * absent. If serialization throws, the field is updated but storage keeps its old value.
     */
    public static void setUserInfo(UserInfoResponse.Data userInfo) {
        UserInfoKeeper.userInfo = userInfo;
        ISharedPreference ispUserInfo = ILibStorageContract.Factory.getSingleInstance().getSharedPreference(
                MainApplication.getInstance(), UserConstant.USER_SP_NAME);
        if (userInfo != null) {
            try {
                ispUserInfo.putIntoEncrypt(UserConstant.USER_SP_KEY_INFO, UserInfoModel.serialize(userInfo));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ispUserInfo.putIntoEncrypt(UserConstant.USER_SP_KEY_INFO, "");
        }
    }

    public static UserInfoResponse.Data getUserInfo() {
        // While nothing is cached, this reads storage again on every call. It returns null when
        // storage is empty or deserialization fails.
        if (userInfo == null) {
            ISharedPreference ispUserInfo = ILibStorageContract.Factory.getSingleInstance().getSharedPreference(
                    MainApplication.getInstance(), UserConstant.USER_SP_NAME);

            String strUserInfo = ispUserInfo.getFromEncrypt(UserConstant.USER_SP_KEY_INFO, "");
            if (!TextUtils.isEmpty(strUserInfo)) {
                try {
                    userInfo = UserInfoModel.deSerialization(strUserInfo);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return userInfo;
    }

}
