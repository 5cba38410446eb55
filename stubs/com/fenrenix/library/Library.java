/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the application context and the scale of the screen width against
 * the design width the layouts were drawn for.
 */
public class Library extends Application {

    /** Width in px of the design the layouts use. */
    private static final float DESIGN_WIDTH = 640f;

    /** The application context, set in onCreate. */
    public static Context context;

    /** Screen width px / design width (640). */
    public static float screenWidthScale = 1f;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        screenWidthScale = getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
    }
}
