/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * What the library's HTTP classes share: the background executor, delivery on the main thread,
 * and one cookie store that keeps the servers' cookies for all library requests.
 */
public final class LibraryHttp {

    /** Runs requests and downloads off the main thread (daemon threads). */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "library-http");
            t.setDaemon(true);
            return t;
        }
    });

    /** Cookies the servers set, sent back by every library request that brings none of its own. */
    public static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private LibraryHttp() {
    }

    /** Posts r to the main thread. */
    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Opens url with headers; a missing or empty Cookie header is filled from the cookie store. */
    public static HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null && h.getValue().length() > 0) {
                    c.setRequestProperty(h.getKey(), h.getValue());
                }
            }
        }
        String cookie = c.getRequestProperty("Cookie");
        if (cookie == null || cookie.length() == 0) {
            List<String> kept = COOKIES.get(uri(c), c.getRequestProperties()).get("Cookie");
            if (kept != null && !kept.isEmpty()) {
                c.setRequestProperty("Cookie", join(kept));
            }
        }
        return c;
    }

    /** Keeps the cookies of a response; returns its headers in a case-insensitive map. */
    public static Map<String, List<String>> keepCookies(HttpURLConnection c) throws IOException {
        Map<String, List<String>> fields = c.getHeaderFields();
        COOKIES.put(uri(c), fields);
        Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> f : fields.entrySet()) {
            if (f.getKey() == null) {
                continue;
            }
            List<String> values = headers.get(f.getKey());
            if (values == null) {
                headers.put(f.getKey(), new ArrayList<String>(f.getValue()));
            } else {
                values.addAll(f.getValue());
            }
        }
        return headers;
    }

    /** The response body as UTF-8 text (the error body for 4xx/5xx), or null when there is none. */
    public static String readBody(HttpURLConnection c) throws IOException {
        InputStream in;
        try {
            in = c.getInputStream();
        } catch (IOException e) {
            in = c.getErrorStream();
        }
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static URI uri(HttpURLConnection c) throws IOException {
        try {
            return c.getURL().toURI();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(sb.length() > 0 ? "; " : "").append(p);
        }
        return sb.toString();
    }
}
