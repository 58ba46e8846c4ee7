/*
 * Fetches one image URL on whichever thread runs call, decodes it and stores it in BitmapCache
 * under that URL. It then tells the optional callback the outcome. Connection, read and decode
 * failures all take the same path: a warning naming the ad, an AdError with code NETWORK, and the
 * result 1.
 */
package com.vivo.mobilead.net.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vivo.adcore.model.AdError;
import com.vivo.mobilead.cache.BitmapCache;
import com.vivo.mobilead.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/** Downloads an image into the BitmapCache. Gives 0 on success, 1 on failure. */
public class IconFetchTask implements Callable<Integer> {
    private final String adId;
    private final String url;
    private final LoadCallback callback;

    /** adId is the ad the image belongs to, "-1" for none; callback may be null. */
    public IconFetchTask(String adId, String url, LoadCallback callback) {
        this.adId = adId;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public Integer call() {
        try (InputStream in = new URL(url).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, and throwing here sends that
            // case through the IOException handler.
            if (bitmap == null) {
                throw new IOException("not an image");
            }
            BitmapCache.getInstance().putBitmap(url, bitmap);
            // The callback runs on the fetching thread, not the main thread.
            if (callback != null) {
                callback.onSuccess();
            }
            return 0;
        } catch (IOException e) {
            LogUtils.warn("IconFetchTask", "ad " + adId + ": " + url + ": " + e);
            if (callback != null) {
                callback.onFailed(new AdError(AdError.NETWORK, e.toString()));
            }
            return 1;
        }
    }
}
