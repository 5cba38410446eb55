/*
 * Stand-in for the Umeng analytics SDK, written for this project: no analytics service is used;
 * the page sessions it would report are written to the log in debug mode.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Records how long each screen stays in front.
 */
public class MobclickAgent {

    private static final Map<String, Long> resumedAt = new HashMap<String, Long>();
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        Long start = resumedAt.remove(context.getClass().getName());
        if (debug && start != null) {
            Log.d("MobclickAgent", context.getClass().getSimpleName() + " shown "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
