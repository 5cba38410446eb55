/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net;

/**
 * Base of the app's request class.
 */
public abstract class IonLoading {

    public IonLoading() {
    }

    /** Cancels the requests in flight. */
    public abstract void cancelRequest();
}
