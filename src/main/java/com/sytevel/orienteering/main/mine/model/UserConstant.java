/*
 * Names of the shared-preference file and of the key under which the serialized user info is
 * stored.
 */
package com.sytevel.orienteering.main.mine.model;

public class UserConstant {

    public static final String USER_SP_NAME = "user";
    public static final String USER_SP_KEY_INFO = "userInfo";
}
