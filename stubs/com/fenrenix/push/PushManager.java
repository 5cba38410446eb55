/*
 * Stand-in for the maker's push SDK (com.fenrenix.push), written for this project: no push server
 * can be had, so the stand-in issues the device's push id itself and keeps it in its own
 * preferences.
 */
package com.fenrenix.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.fenrenix.push.service.PushService;

import java.util.UUID;

/**
 * Starts the push stand-in and hands out the id it issued.
 */
public class PushManager {

    private static final String TAG = "PushStandIn";
    /** The stand-in's own preferences. */
    private static final String PREFS = "push_standin";
    private static final String KEY_ID = "push_id";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    /** Issues a push id on the first start, then starts the push service. */
    public static void startPushService(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getString(KEY_ID, null) == null) {
            sp.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        context.startService(new Intent(context, PushService.class));
    }

    /** The id issued by startPushService, or "" before it ran. */
    public static String getPushId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    /** Push statistics: an activity came to the front. */
    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    /** Push statistics: an activity left the front. */
    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    /** Push settings update: with no push server there is nothing to send, so it is logged. */
    public static void update(Context context, boolean enabled) {
        log("update " + enabled);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
