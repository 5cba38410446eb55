/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Builds and shows dialogs around a content view.
 */
public class UIDialogUtil {

    private static UIDialogUtil instance;

    public static synchronized UIDialogUtil getInstance() {
        if (instance == null) {
            instance = new UIDialogUtil();
        }
        return instance;
    }

    /** Shows a dialog without title holding content and returns it. */
    public Dialog buildDialog(Context context, View content, boolean cancelable) {
        return show(new Dialog(context), content, cancelable);
    }

    /** Shows a full-width dialog with theme styleRes at gravity holding content and returns it. */
    public Dialog buildDialog(Context context, View content, int gravity, int styleRes, boolean cancelable) {
        Dialog dialog = new Dialog(context, styleRes);
        Window window = dialog.getWindow();
        window.setGravity(gravity);
        show(dialog, content, cancelable);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private Dialog show(Dialog dialog, View content, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
