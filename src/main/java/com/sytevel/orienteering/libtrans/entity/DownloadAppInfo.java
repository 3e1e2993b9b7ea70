/*
 * Plain data holder describing an app to download; toString prints every field, labelling appId as
 * appid.
 */
package com.sytevel.orienteering.libtrans.entity;

public class DownloadAppInfo {

    public String packageName;
    public String downloadUrl;
    public String appId;
    public String fileName; // 本地文件名称

    @Override
    public String toString() {
        return "DownloadAppInfo{" +
                "packageName='" + packageName + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", appid='" + appId + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
