/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net;

/**
 * Outcome of an upload; all calls come on the main thread.
 */
public interface FileCallback {

    /** The server answered with status (any status) and body ("" when there is none). */
    void onSuccess(int status, String body);

    /** current of total bytes of the request are written. */
    void onProgress(long total, long current);

    /** The upload failed before an answer came. */
    void onError(Exception e);
}
