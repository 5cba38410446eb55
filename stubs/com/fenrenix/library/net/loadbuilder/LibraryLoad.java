/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net.loadbuilder;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Entry point for HTTP requests: load(...) starts a builder.
 */
public class LibraryLoad {

    /** Requests started and not yet delivered. */
    static final Set<LibraryFuture> ACTIVE = Collections.synchronizedSet(new HashSet<LibraryFuture>());

    /** A request to url, which getRequestUrl() gives back as given. */
    public static LibraryBuilder load(Context context, String url) {
        return new LibraryBuilder(context, url);
    }

    /** Cancels every request in flight; their callbacks are not called. */
    public static void cancelRequest() {
        for (LibraryFuture future : new ArrayList<LibraryFuture>(ACTIVE)) {
            future.cancel();
        }
    }
}
