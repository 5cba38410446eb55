/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.util;

import android.util.Log;
import android.widget.Toast;

import com.fenrenix.library.Library;

/**
 * Short toasts on the application context; in debug mode each one is also logged.
 */
public class ToastUtil {

    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void toast(String msg) {
        if (debug) {
            Log.d("ToastUtil", String.valueOf(msg));
        }
        Toast.makeText(Library.context, msg, Toast.LENGTH_SHORT).show();
    }
}
