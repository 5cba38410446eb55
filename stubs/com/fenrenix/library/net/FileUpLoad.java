/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * Uploads files as multipart/form-data POSTs, with the kept cookies.
 */
public class FileUpLoad {

    private static FileUpLoad instance;

    public static synchronized FileUpLoad getInstance() {
        if (instance == null) {
            instance = new FileUpLoad();
        }
        return instance;
    }

    /** Posts the file at filePath under form field field to url; callback gets the answer. */
    public void upLoadImage(Context context, final String url, final String filePath, final String field,
                            final FileCallback callback) {
        LibraryHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    String boundary = "----LibraryBoundary" + System.nanoTime();
                    byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                            + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8);
                    byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
                    final long total = head.length + file.length() + tail.length;

                    HttpURLConnection c = LibraryHttp.open(url, null);
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    c.setFixedLengthStreamingMode(total);
                    OutputStream out = c.getOutputStream();
                    out.write(head);
                    long sent = head.length;
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            sent += n;
                            progress(callback, total, sent);
                        }
                    } finally {
                        in.close();
                    }
                    out.write(tail);
                    out.close();
                    progress(callback, total, total);

                    final int status = c.getResponseCode();
                    LibraryHttp.keepCookies(c);
                    String body = LibraryHttp.readBody(c);
                    final String result = body == null ? "" : body;
                    c.disconnect();
                    LibraryHttp.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(status, result);
                        }
                    });
                } catch (final IOException e) {
                    LibraryHttp.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static void progress(final FileCallback callback, final long total, final long current) {
        LibraryHttp.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(total, current);
            }
        });
    }
}
