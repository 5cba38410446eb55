/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity for fragment hosts: setContentView(int) runs initHeader, initWidget and
 * setWidgetState in that order.
 */
public abstract class LibraryBaseFragmentActivity extends FragmentActivity {

    /** Reads the extras and sets up the title bar. */
    protected abstract void initHeader();

    /** Finds the views and commits the fragments. */
    protected abstract void initWidget();

    /** Sets the initial state of the views. */
    protected abstract void setWidgetState();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initHeader();
        initWidget();
        setWidgetState();
    }

    /** Returns the String extra under key, or def when it is missing or null. */
    protected String getExtra(String key, String def) {
        String value = getIntent() == null ? null : getIntent().getStringExtra(key);
        return value == null ? def : value;
    }
}
