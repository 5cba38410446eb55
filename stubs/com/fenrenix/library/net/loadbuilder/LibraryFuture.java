/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net.loadbuilder;

import android.app.ProgressDialog;

import com.fenrenix.library.net.LibraryHttp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * A request ready to run: setCallback sends it on the background executor and delivers the
 * answer on the main thread.
 */
public class LibraryFuture {

    private final LibraryBuilder builder;
    private final String method;
    private final String url;
    private final byte[] body;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private ProgressDialog bar;

    LibraryFuture(LibraryBuilder builder, String method, String url, byte[] body) {
        this.builder = builder;
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /** Runs the request; callback gets onHeaders then onCompleted on the main thread. */
    public void setCallback(final LibraryLoadingCallback callback) {
        LibraryLoad.ACTIVE.add(this);
        bar = builder.showBar();
        LibraryHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(callback);
            }
        });
    }

    private void perform(final LibraryLoadingCallback callback) {
        int code = -1;
        String result = null;
        Exception error = null;
        Map<String, List<String>> headers = null;
        try {
            HttpURLConnection c = LibraryHttp.open(url, builder.headers);
            connection = c;
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            code = c.getResponseCode();
            headers = LibraryHttp.keepCookies(c);
            result = LibraryHttp.readBody(c);
            if (code / 100 != 2) {
                error = new Exception("HTTP " + code);
            }
            c.disconnect();
        } catch (IOException e) {
            error = e;
        }
        final int fCode = code;
        final String fResult = result;
        final Exception fError = error;
        final Map<String, List<String>> fHeaders = headers;
        LibraryHttp.runOnMain(new Runnable() {
            @Override
            public void run() {
                LibraryLoad.ACTIVE.remove(LibraryFuture.this);
                dismissBar();
                if (cancelled) {
                    return;
                }
                if (fHeaders != null) {
                    callback.onHeaders(fHeaders);
                }
                callback.onCompleted(fError, fCode, fResult);
            }
        });
    }

    /** Drops the request: no callback, the dialog goes, the connection is closed. */
    void cancel() {
        cancelled = true;
        LibraryLoad.ACTIVE.remove(this);
        dismissBar();
        final HttpURLConnection c = connection;
        if (c != null) {
            LibraryHttp.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    c.disconnect();
                }
            });
        }
    }

    private void dismissBar() {
        if (bar != null && bar.isShowing()) {
            bar.dismiss();
        }
        bar = null;
    }
}
