package com.sytevel.orienteering;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the job tests: the backend stand-in on a free port, with the app pointed at it, and
 * waiting for the app's background work while its main looper runs.
 */
public final class AppTestSupport {
    private static BackendServer server;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in once per class loader and points the app at it. */
    public static synchronized BackendServer server() throws java.io.IOException {
        // The crash reporter's handler ends the JVM; a crash fails the test instead.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                throw new AssertionError("uncaught in " + thread.getName(), throwable);
            }
        });
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("orienteering.server", server.getBaseUrl());
        }
        return server;
    }

    /** Runs the main looper for the given time, so that background work can come back. */
    public static void runFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
