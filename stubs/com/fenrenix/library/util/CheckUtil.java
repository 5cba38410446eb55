/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.util;

import java.util.List;

/**
 * Emptiness checks.
 */
public class CheckUtil {

    /** True for null or "" (no trimming: "  " is not empty). */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null or an empty list. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** True for null. */
    public static boolean isEmpty(Object o) {
        return o == null;
    }
}
