/*
 * Replacement of the maker's Android library (com.fenrenix.library), written for this project
 * from what the app's code calls.
 */
package com.fenrenix.library.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenrenix.library.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from URLs into ImageViews in the background. Each view remembers the last URL asked
 * for it (kept here, not in the view's tag, which the app uses), so a recycled row never shows an
 * older picture.
 */
public class ImageLoading {

    private static ImageLoading instance;

    /** URL each view should show now; touched on the main thread only. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static synchronized ImageLoading getInstance() {
        if (instance == null) {
            instance = new ImageLoading();
        }
        return instance;
    }

    /** Shows placeholderRes, then the image at url decoded to about width px. */
    public void downLoadImage(ImageView view, String url, int placeholderRes, int width) {
        downLoadImage(view, url, placeholderRes, width, false);
    }

    /** Same, cropped to a circle when round. A null or empty url leaves the placeholder. */
    public void downLoadImage(final ImageView view, final String url, int placeholderRes, final int width,
                              final boolean round) {
        final String key = url + "|" + width + "|" + round;
        wanted.put(view, url);
        Bitmap cached = url == null ? null : cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageResource(placeholderRes);
        if (url == null || url.length() == 0) {
            return;
        }
        LibraryHttp.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = load(url, width);
                if (bitmap != null && round) {
                    bitmap = ImageUtil.toRoundBitmap(bitmap);
                }
                if (bitmap == null) {
                    return;
                }
                cache.put(key, bitmap);
                final Bitmap result = bitmap;
                LibraryHttp.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(wanted.get(view))) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    /** Downloads and decodes url, sampled down while it stays at least width px wide. */
    private static Bitmap load(String url, int width) {
        try {
            HttpURLConnection c = LibraryHttp.open(url, null);
            if (c.getResponseCode() / 100 != 2) {
                c.disconnect();
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            c.disconnect();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            return null;
        }
    }
}
