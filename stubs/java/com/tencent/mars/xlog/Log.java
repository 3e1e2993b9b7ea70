// Stand-in for Tencent Mars xlog's Log (com.tencent.mars:mars-xlog, not served here): the static
// facade that commlib/log/Lg and a few screens call. Plain Java, no native code.
package com.tencent.mars.xlog;

/**
 * Static log calls. Lines go to the LogImp set by {@link #setLogImp}; before that they are
 * dropped.
 */
public class Log {

    // Levels, lowest first: Verbose < Debug < Info < Warn < Error.
    static final int LEVEL_VERBOSE = 0;
    static final int LEVEL_DEBUG = 1;
    static final int LEVEL_INFO = 2;
    static final int LEVEL_WARNING = 3;
    static final int LEVEL_ERROR = 4;

    /**
     * Where the lines go; Xlog writes them to a file and, when asked, to the console.
     */
    public interface LogImp {
        void log(int level, String tag, String msg);

        void appenderClose();
    }

    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    /**
     * Flushes and closes the file the LogImp writes to.
     */
    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }

    public static void v(String tag, String msg) {
        log(LEVEL_VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(LEVEL_WARNING, tag, msg);
    }

    public static void e(String tag, String msg) {
        log(LEVEL_ERROR, tag, msg);
    }

    private static void log(int level, String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.log(level, tag, msg);
        }
    }
}
