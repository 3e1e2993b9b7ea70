package com.sytevel.orienteering.commlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时长、配速、日期的显示格式
 */
public class FormatUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 时长, given in seconds, as H:mm:ss. Hours are not wrapped at 24: 125 gives "0:02:05" and
     * 90000 gives "25:00:00".
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d",
                seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * 配速, given in seconds per km, as minutes'seconds": 400 gives 6'40". A pace that is not a
     * number (e.g. from a zero distance) gives --'--".
     */
    public static String formatPace(float secondsPerKm) {
        if (Float.isNaN(secondsPerKm) || Float.isInfinite(secondsPerKm)) {
            return "--'--\"";
        }
        int seconds = Math.round(secondsPerKm);
        return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
    }

    /**
     * 日期, e.g. "2017-05-20".
     */
    public static String formatSimpleDateString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * 时刻, e.g. "08:05:09".
     */
    public static String formatSimpleTimeString(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date);
    }

    /**
     * 时间差, given in milliseconds, in the largest whole unit: "5分钟", "3小时", "2天", "4个月",
     * "1年". Anything under two minutes, or negative, gives "1分钟".
     */
    public static String formatTimeDiff(long millis) {
        if (millis < HOUR) {
            return Math.max(1, millis / MINUTE) + "分钟";
        }
        if (millis < DAY) {
            return millis / HOUR + "小时";
        }
        long days = millis / DAY;
        if (days < 30) {
            return days + "天";
        }
        if (days < 365) {
            return days / 30 + "个月";
        }
        return days / 365 + "年";
    }
}
