/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenrenix.library.Library;

/**
 * The app's preferences, in one SharedPreferences file of Library.context.
 */
public class PreferencesUtil {

    private static final String FILE = "demo8";

    /** Reads key by the type of def (String, Boolean, Integer); def when absent. */
    @SuppressWarnings("unchecked")
    public static <T> T getPreferences(String key, T def) {
        SharedPreferences sp = prefs();
        Object value;
        if (def instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = sp.getInt(key, (Integer) def);
        } else {
            value = sp.getString(key, def == null ? null : def.toString());
        }
        return (T) value;
    }

    /** Writes value by its type (String, Boolean, Integer); null removes key. */
    public static void putPreferences(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    private static SharedPreferences prefs() {
        return Library.context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
