/*
 * Holds the login session key, caching in a static field what is stored encrypted under
 * AuthConstant's preference name and key. getSession fills the cache from storage, setSession
 * writes storage and cache together, and isSessionExist is true only for a non-empty value.
 */
package com.sytevel.orienteering.auth;

import android.content.Context;
import android.text.TextUtils;

import com.sytevel.orienteering.libstorage.ILibStorageContract;

/**
 * Session, 登录后的session用来标识当前用户，这是操作流程中经常使用的内容
 * */
public class SessionKeeper {

    /**
     * Once this holds a non-empty value, writes made directly to storage elsewhere are not seen by
     * getSession.
     */
    private static String session=null;

    public static String getSession(Context context){
        if(!TextUtils.isEmpty(session)){
            return session;
        }
        // 直接从共享的首选项中，读取Session
        String sessionValue = ILibStorageContract.Factory.getSingleInstance()
                .getSharedPreference(context, AuthConstant.AUTH_SP_NAME)
                .getFromEncrypt(AuthConstant.AUTH_SP_KEY_SESSION, "");
        // An empty value is cached too, but the check above treats it as absent, so the next call
        // reads storage again.
        session=sessionValue;
        return session;
    }

    public static void setSession(Context context,String sessionKey){
        ILibStorageContract.Factory.getSingleInstance().getSharedPreference(context,AuthConstant.AUTH_SP_NAME).putIntoEncrypt(AuthConstant.AUTH_SP_KEY_SESSION,sessionKey);
        session=sessionKey;
    }

    public static boolean isSessionExist(Context context){
        return !TextUtils.isEmpty(getSession(context));
    }


}
