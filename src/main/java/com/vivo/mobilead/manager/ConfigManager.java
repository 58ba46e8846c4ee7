/*
 * Keeps one process-wide server URL and a navigation-bar flag. loadAd reads the URL for every
 * request and passes the answer's settings to update. Volatile fields make a worker's writes
 * visible to the main thread.
 */
package com.vivo.mobilead.manager;

import org.json.JSONObject;

/** The ad server's address, which the app sets, and the settings the server sends with its ads. */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private volatile String serverUrl;
    private volatile boolean fitNavigationBar;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void update(JSONObject settings) {
        if (settings != null) {
            // Only a value of 1 sets the flag; any other value or a missing key clears it, while a
            // null settings object leaves it unchanged.
            fitNavigationBar = settings.optInt("fitNavigationBar") == 1;
        }
    }

    public boolean shouldFitNavigationBar() {
        return fitNavigationBar;
    }
}
