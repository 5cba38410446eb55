/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * Base activity: setContentView(int) runs initHeader, initWidget and setWidgetState in that
 * order; it also reads String extras and shows a modal progress dialog.
 */
public abstract class LibraryBaseActivity extends Activity {

    private ProgressDialog progressDialog;

    /** Reads the extras and sets up the title bar. */
    protected abstract void initHeader();

    /** Finds the views and sets their listeners. */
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

    /** Shows a modal progress dialog with the text msgRes (reusing the one already shown). */
    protected void startProgressBar(int msgRes, boolean cancelable, boolean cancelOnTouchOutside,
                                    DialogInterface.OnCancelListener cancelListener) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(msgRes));
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    /** Dismisses the progress dialog if it is shown. */
    protected void closeProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
