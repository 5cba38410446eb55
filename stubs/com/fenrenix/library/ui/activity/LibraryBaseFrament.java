/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls. The class name keeps the library's spelling.
 */
package com.fenrenix.library.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment: its view comes from onCreateView(), then initWidget(view), addListener() and
 * initData() run in that order.
 */
public abstract class LibraryBaseFrament extends Fragment {

    public LibraryBaseFrament() {
    }

    /** Builds the fragment's root view. */
    public abstract View onCreateView();

    /** Finds the views in the root that onCreateView() returned. */
    public abstract void initWidget(View root);

    /** Sets the listeners. */
    public abstract void addListener();

    /** Loads the data. */
    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateView();
        initWidget(view);
        addListener();
        initData();
        return view;
    }
}
