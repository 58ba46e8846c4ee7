/*
 * Keeps downloaded bitmaps in one process-wide map keyed by URL; IconFetchTask fills it and the
 * end page reads it. The concurrent map lets worker threads write while the main thread reads.
 */
package com.vivo.mobilead.cache;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloaded images by their URL. */
public class BitmapCache {
    private static final BitmapCache INSTANCE = new BitmapCache();
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap(String url) {
        // A null URL returns null here, because ConcurrentHashMap rejects null keys.
        return url == null ? null : bitmaps.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        bitmaps.put(url, bitmap);
    }
}
