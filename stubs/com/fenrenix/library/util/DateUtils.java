/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtils {

    public static final SimpleDateFormat FORMATOR_YMD_1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** Formats millis with format. */
    public static String getDateStr(long millis, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(millis));
        }
    }
}
