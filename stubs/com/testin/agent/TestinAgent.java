/*
 * Stand-in for the Testin crash-reporting SDK, written for this project: no reporting service is
 * used; a crash is written to the log before the usual handler runs.
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions and the activities started and stopped.
 */
public class TestinAgent {

    private static final String TAG = "TestinAgent";
    private static boolean installed;

    /** Installs the crash logger once. */
    public static synchronized void init(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler next = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Log.e(TAG, "crash in " + t.getName(), e);
                if (next != null) {
                    next.uncaughtException(t, e);
                }
            }
        });
    }

    public static void onStart(Context context) {
        Log.v(TAG, "start " + context.getClass().getSimpleName());
    }

    public static void onStop(Context context) {
        Log.v(TAG, "stop " + context.getClass().getSimpleName());
    }
}
