package com.sytevel.orienteering.commlib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 应用信息: 版本、渠道、进程名
 */
public class AppUtil {

    /**
     * Name of the manifest &lt;meta-data&gt; that holds the channel.
     */
    private static final String CHANNEL_KEY = "CHANNEL";
    private static final String DEFAULT_CHANNEL = "default";

    /**
     * 版本名, e.g. "1.2.3"; "" when the manifest declares none.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The value goes into request headers, which take no null.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 版本号 from the manifest; 0 when it declares none.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 渠道名, read from the manifest meta-data "CHANNEL"; "default" when there is none.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A numeric value is stored as a number, so it is read as an Object.
            Object channel = metaData == null ? null : metaData.get(CHANNEL_KEY);
            if (channel != null && channel.toString().length() > 0) {
                return channel.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always found; falls back to the default below.
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * 进程名, read from /proc/&lt;pid&gt;/cmdline; null when it cannot be read.
     */
    public static String getProcessName(int pid) {
        InputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            byte[] buffer = new byte[256];
            int length = 0;
            int read;
            while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
            // The arguments are separated by NUL; the first one is the process name.
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            String name = new String(buffer, 0, end, "utf-8").trim();
            return name.length() == 0 ? null : name;
        } catch (IOException e) {
            return null;
        } finally {
            IoUtil.safeClose(in);
        }
    }

    /**
     * Turns "major.minor.patch" into a number that orders like the version, two digits a part:
     * "1.2.3" gives 10203, "1.10" gives 11000. Missing parts count as 0, and only the leading
     * digits of a part are read ("3-beta" is 3). Null or "" gives 0.
     */
    public static int convertVersionNameToCode(String versionName) {
        String[] parts = versionName == null ? new String[0] : versionName.trim().split("\\.");
        int code = 0;
        for (int i = 0; i < 3; i++) {
            int number = 0;
            if (i < parts.length) {
                String part = parts[i].trim();
                for (int j = 0; j < part.length() && Character.isDigit(part.charAt(j)); j++) {
                    number = number * 10 + (part.charAt(j) - '0');
                }
            }
            code = code * 100 + Math.min(number, 99);
        }
        return code;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
