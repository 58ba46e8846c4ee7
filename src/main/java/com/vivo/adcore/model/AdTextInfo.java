/*
 * Holds the title, description, logo URL and video URL of an ad's text block, each "" when absent.
 * The title also labels the player view and the download in JumpUtils.
 */
package com.vivo.adcore.model;

import org.json.JSONObject;

public class AdTextInfo {
    private final String title, description, logoUrl, videoUrl;

    public AdTextInfo(JSONObject json) {
        title = json.optString("title");
        description = json.optString("description");
        logoUrl = json.optString("logoUrl");
        videoUrl = json.optString("videoUrl");
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
