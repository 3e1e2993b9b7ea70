/*
 * Static logging facade over Mars xlog. The static block loads the native libraries. init opens a
 * file appender under LOG_PATH once per process and gives the Mars Log class an Xlog
 * implementation. The v, d, i, w and e helpers forward to that Log, using the fixed tag "ot" or a
 * caller's tag. A SharedPreferences flag, written by setGlobalXLogSwitch and read in init, decides
 * whether init sets up xlog at all; when it does, init also starts a background sweep of old log
 * files.
 */
package com.sytevel.orienteering.commlib.log;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytevel.orienteering.commlib.utils.FileUtils;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * log 级别
 * <p>
 * Verbose（详细） < Debug（调试） < Info（信息） < Warn （警告）< Error（错误）
 */
public class Lg {

    static {
        // A failed library load is caught and only logged, so class initialization itself does not
        // fail.
        try {
            System.loadLibrary("stlport_shared");
            System.loadLibrary("marsxlog");
        } catch (Throwable e) {
            android.util.Log.e("ot", "loadLibrary", e);
        }
    }

    private static final String TAG = "ot";

    /**
     * Computed once at class load as the external storage root plus "/" plus the product name from
     * Environment.
     */
    private static final String LOG_PATH = android.os.Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/"
            + com.sytevel.orienteering.commlib.Environment.getProduct();
    /**
     * Set only by init when the switch is on; otherwise isDebug() keeps returning false.
     */
    private static boolean debug = false;
    /**
     * volatile so that a flag set on one thread is seen by hasInitialized on another.
     */
    private static volatile boolean initialized = false;

    public static boolean hasInitialized() {
        return initialized;
    }

    /**
     * 初始化 xlog
     */
    public static void init(Context context, String logPrefix, boolean isDebug) {

        if (initialized) {
            return;
        }

        // The flag is set before the switch is read, so a call that finds the switch off still
        // makes every later init return at once; a changed switch value therefore takes effect
        // only in a new process.
        initialized = true;

        // 读取日志的全局开关，判断是否进行初始化
        final String xLogState = getGlobalXLogSwitch(context);
        // Only the exact string "1" enables logging; an unset key reads as "1", and any other
        // stored value disables it.
        if (!"1".equals(xLogState)) {
            android.util.Log.i(TAG, "日志动态开关关闭");
            return;
        }

        Lg.debug = isDebug;
        File xlogPath = new File(LOG_PATH);
        if (!xlogPath.exists() || !xlogPath.isDirectory()) {
            xlogPath.mkdirs();
        }

        // Starts the old-log sweep; the call returns at once and the deletion continues on an io
        // thread.
        clearExpireLogs();

        if (isDebug) {
            android.util.Log.d(TAG, "初始化日志路径: " + LOG_PATH);
            android.util.Log.d(TAG, "初始化日志前缀: " + logPrefix);
        }

        // Both branches open the appender with the same arguments; the debug flag changes only
        // whether xlog also echoes to the console.
        if (isDebug) {
            Xlog.appenderOpen(1, 0, "",
                    LOG_PATH, logPrefix);
            //mars 的调试日志
            Xlog.setConsoleLogOpen(true);
        } else {
            Xlog.appenderOpen(1, 0, "",
                    LOG_PATH, logPrefix);
            Xlog.setConsoleLogOpen(false);
        }

        // Only from this point on do the Mars Log calls in the helpers below go through the opened
        // xlog appender.
        Log.setLogImp(new Xlog());
    }

    public static void unInit() {
        // Closes the appender opened in init; initialized stays true, so init will not reopen it
        // in this process.
        Log.appenderClose();
    }

    public static String getLogPath() {
        return LOG_PATH;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void vWithTag(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void dWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void iWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }

    // Throwable 相关的方法
    public static void w(Throwable throwable) {
        // Logs only the throwable's message, not its stack trace; a null throwable logs an empty
        // string.
        wWithTag(TAG, throwable);
    }

    private static void wWithTag(String tag, Throwable throwable) {
        Log.w(tag, throwable == null ? "" : throwable.getMessage());
    }

    /**
     * 带有额外的log信息
     */
    public static void w(String msg, Throwable throwable) {
        wWithTag(TAG, msg, throwable);
    }

    /**
     * 带有自定义log信息
     */
    public static void wWithTag(String tag, String msg, Throwable throwable) {
        // The message and the throwable's text are joined with one space, e.g. ("save failed",
        // IOException("disk full")) logs "save failed disk full".
        Log.w(tag, msg + " " + (throwable == null ? "" : throwable.getMessage()));
    }

    public static void e(Throwable throwable) {
        eWithTag(TAG, throwable);
    }

    private static void eWithTag(String tag, Throwable throwable) {
        Log.e(tag, throwable == null ? "" : throwable.getMessage());
    }

    public static void e(String msg, Throwable throwable) {
        eWithTag(TAG, msg, throwable);
    }

    public static void eWithTag(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg + " " + (throwable == null ? "" : throwable.getMessage()));
    }


    /**
     * 清理过期日志
     */
    private static void clearExpireLogs() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                File f = new File(Lg.getLogPath());

                // listFiles returns null when the directory is missing or unreadable, and the
                // sweep then does nothing.
                File[] files = f.listFiles();
                if (files == null) {
                    return;
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                for (File file : files) {
                    // Subdirectories are removed outright: FileUtils.deleteFiles handles the
                    // contents, then the directory itself is deleted.
                    if (file.isDirectory()) {
                        FileUtils.deleteFiles(file);
                        file.delete();
                    } else if (file.getName().endsWith(".xlog") ||
                            file.getName().endsWith(".mmap2") ||
                            file.getName().startsWith("crash_")) {

                        // 保留最近的日志
                        Calendar fileCal = Calendar.getInstance();
                        fileCal.setTimeInMillis(file.lastModified());
                        // Expiry is the modification day plus two, and both days are compared as
                        // yyyyMMdd numbers, which sort in date order. A file written on day D is
                        // deleted from day D+2 onward regardless of the hour, so it survives
                        // through day D+1.
                        fileCal.add(Calendar.DAY_OF_MONTH, 2);
                        long expireDay = Long.valueOf(dateFormat.format(fileCal.getTime()));
                        long currDay = Long.valueOf(dateFormat.format(new Date()));

                        if (currDay >= expireDay) {
                            file.delete();
                        }

                    } else {
                        // Any other file in the log folder is deleted unconditionally.
                        file.delete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    // The subscriber ignores every signal, so any error delivered to it during the
                    // sweep is discarded.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });

    }


    /**
     * Preference file and key that hold the switch; setGlobalXLogSwitch writes them and
     * getGlobalXLogSwitch reads them.
     */
    private static final String XLOG_CONFIG = "pref_xlog";
    private static final String XLOG_LEVEL = "key_xlog_switch";

    /**
     * 设置日志全局开关
     */
    public static void setGlobalXLogSwitch(Context context, String value) {
        android.util.Log.i("lm", "设置日志开关: " + value);
        SharedPreferences prefs = context.getSharedPreferences(XLOG_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(XLOG_LEVEL, value);
        // apply() writes asynchronously; the value is read only by the next init that gets past
        // the initialized check.
        editor.apply();
    }

    private static String getGlobalXLogSwitch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(XLOG_CONFIG,
                Context.MODE_PRIVATE);
        // 默认状态为打开
        return prefs.getString(XLOG_LEVEL, "1");
    }

}
