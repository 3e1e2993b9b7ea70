package com.sytevel.orienteering.widget.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sytevel.orienteering.MainApplication;

/**
 * 短时提示
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Shows msg with the application context; call on the main thread.
     */
    public static void toast(String msg) {
        toast(MainApplication.getInstance(), msg);
    }

    /**
     * Shows msg; call on the main thread.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows msg from any thread, by posting to the main thread.
     */
    public static void toastFromThread(final String msg) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }
}
