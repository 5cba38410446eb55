/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base adapter: a row is made by getView() when there is none to reuse, and bound by initData()
 * on every call.
 */
public abstract class LibraryBaseAdapter extends BaseAdapter {

    /** Inflates a new row. */
    public abstract View getView();

    /** Binds the row at position. */
    public abstract void initData(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : getView();
        initData(position, row, parent);
        return row;
    }
}
