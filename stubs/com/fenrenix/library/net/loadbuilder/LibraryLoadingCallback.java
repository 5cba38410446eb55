/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net.loadbuilder;

import java.util.List;
import java.util.Map;

/**
 * Outcome of a request; both calls come on the main thread, onHeaders first.
 */
public interface LibraryLoadingCallback {

    /** Response headers, in a map whose keys ignore case. Not called when no response came. */
    void onHeaders(Map<String, List<String>> headers);

    /**
     * code is the HTTP status (-1 when no response came); e is set for a failure and for every
     * status outside 2xx, when result holds the error body (or null).
     */
    void onCompleted(Exception e, int code, String result);
}
