package com.sytevel.orienteering;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

/**
 * Robolectric takes this class, by its name, in place of MainApplication. It creates the
 * application anew for each test inside one JVM, while LeakCanary installs once per process; so
 * each test starts as a new process would, and then MainApplication runs as it is.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        super.onCreate();
    }
}
