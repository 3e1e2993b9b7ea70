// Stand-in for Tencent Mars xlog's Xlog (com.tencent.mars:mars-xlog, not served here): a plain
// Java appender for commlib/log/Lg. It writes text lines to one file a day,
// <logDir>/<namePrefix>_<yyyyMMdd>.xlog, and copies them to System.out while console logging is
// on. Mars's compressed format, its cache folder and its async mode are not reproduced.
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appender behind {@link Log}. Its settings are process-wide, as Lg opens it once.
 */
public class Xlog implements Log.LogImp {

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};
    private static final Object lock = new Object();
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    // All guarded by lock.
    private static int level = Log.LEVEL_VERBOSE;
    private static boolean consoleOpen = false;
    private static String logDir;
    private static String namePrefix;
    private static Writer writer;
    private static String writerDay;
    private static boolean writeFailed = false;

    /**
     * Starts writing to logDir.
     *
     * @param level      lines below this level are dropped (0 verbose, 1 debug, 2 info, 3 warn,
     *                   4 error)
     * @param mode       Mars's appender mode; lines are always written at once here
     * @param cacheDir   Mars's cache folder; not used here
     * @param logDir     folder of the log files, created if needed
     * @param namePrefix start of the file names
     */
    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix) {
        synchronized (lock) {
            closeWriter();
            Xlog.level = level;
            Xlog.logDir = logDir;
            Xlog.namePrefix = namePrefix;
            writeFailed = false;
            new File(logDir).mkdirs();
        }
    }

    /**
     * Also prints each line to System.out when open.
     */
    public static void setConsoleLogOpen(boolean open) {
        synchronized (lock) {
            consoleOpen = open;
        }
    }

    @Override
    public void log(int level, String tag, String msg) {
        synchronized (lock) {
            if (level < Xlog.level) {
                return;
            }
            Date now = new Date();
            String name = level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : String.valueOf(level);
            String line = "[" + name + "][" + timeFormat.format(now) + "][" + Thread.currentThread().getId()
                    + "][" + tag + "] " + msg;
            if (consoleOpen) {
                System.out.println(line);
            }
            if (logDir != null) {
                writeLine(line, dayFormat.format(now));
            }
        }
    }

    /**
     * Flushes and closes the file; later lines go to the console only, until the next
     * appenderOpen.
     */
    @Override
    public void appenderClose() {
        synchronized (lock) {
            closeWriter();
            logDir = null;
        }
    }

    /**
     * Appends to the file of that day, opening it (and closing the previous day's) when needed.
     * A failure is reported once on System.err and the line is dropped; the next line tries again.
     */
    private static void writeLine(String line, String day) {
        try {
            if (writer == null || !day.equals(writerDay)) {
                closeWriter();
                File file = new File(logDir, namePrefix + "_" + day + ".xlog");
                writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                writerDay = day;
            }
            writer.write(line);
            writer.write('\n');
            writer.flush();
        } catch (IOException e) {
            closeWriter();
            if (!writeFailed) {
                writeFailed = true;
                System.err.println("xlog: cannot write to " + logDir + ": " + e);
            }
        }
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
            writerDay = null;
        }
    }
}
