/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net.loadbuilder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects headers and progress-dialog options of a request, then makes it a GET or a JSON POST.
 */
public class LibraryBuilder {

    private final Context context;
    private final String url;
    final Map<String, String> headers = new HashMap<String, String>();
    private boolean showBar, barCancelable;
    private String barMessage = "";

    LibraryBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public LibraryBuilder addHeader(Map<String, String> map) {
        headers.putAll(map);
        return this;
    }

    /** Shows a progress dialog while the request runs (when the Context is an Activity). */
    public LibraryBuilder showProgressBar() {
        showBar = true;
        return this;
    }

    public LibraryBuilder barMessage(String message) {
        barMessage = message;
        return this;
    }

    /** Lets the user dismiss the dialog; the request goes on. */
    public LibraryBuilder barCanCancel() {
        barCancelable = true;
        return this;
    }

    /** The URL given to load(). */
    public String getRequestUrl() {
        return url;
    }

    /** A POST of json with Content-Type application/json. */
    public LibraryFuture asPostJson(JsonObject json) {
        return new LibraryFuture(this, "POST", url, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A GET with query (may be null) URL-encoded onto the URL. */
    public LibraryFuture asGet(Map<String, String> query) {
        StringBuilder full = new StringBuilder(url);
        if (query != null) {
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> q : query.entrySet()) {
                full.append(sep).append(encode(q.getKey())).append('=').append(encode(q.getValue()));
                sep = '&';
            }
        }
        return new LibraryFuture(this, "GET", full.toString(), null);
    }

    /** Shows the progress dialog if asked for; returns it, or null. */
    ProgressDialog showBar() {
        if (!showBar || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(barMessage);
        dialog.setCancelable(barCancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
