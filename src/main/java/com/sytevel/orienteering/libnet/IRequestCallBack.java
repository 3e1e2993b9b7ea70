/*
 * Single callback that hands a request's status and typed result back.
 */
package com.sytevel.orienteering.libnet;

/**
 * 通用封装
 */
public interface IRequestCallBack<T> {

    void onResponse(BaseStatus status, T t);
}
