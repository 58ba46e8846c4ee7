/*
 * Holds the app that an app ad promotes, read from the appInfo object, with "" for each absent
 * string key.
 */
package com.vivo.adcore.model;

import android.net.Uri;

import org.json.JSONObject;

public class AppInfo {
    private final String packageName, iconUrl, source, downloadUrl;
    private final float score;

    public AppInfo(JSONObject json) {
        packageName = json.optString("packageName");
        iconUrl = json.optString("iconUrl");
        source = json.optString("source");
        downloadUrl = json.optString("downloadUrl");
        // A missing score becomes -1, which showAppEndPage takes as no score and leaves out of the
        // app line.
        score = (float) json.optDouble("score", -1);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSource() {
        return source;
    }

    public float getScore() {
        return score;
    }

    /**
     * The encoded form suits placing the URL inside another URL's query; a space, for example,
     * becomes %20.
     */
    public String getDownloadUrl(boolean encoded) {
        return encoded ? Uri.encode(downloadUrl) : downloadUrl;
    }
}
