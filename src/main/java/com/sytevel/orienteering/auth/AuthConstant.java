/*
 * Names the shared-preference file and key that hold the login session.
 */
package com.sytevel.orienteering.auth;

/**
 * 登录相关的常量
 * */
public class AuthConstant {

    public static final String AUTH_SP_NAME = "auth";
    public static final String AUTH_SP_KEY_SESSION = "sessionKey";
}
