/*
 * Holds a deep link's URL and status, read from either the deepLink or the rpkDeepLink object of
 * an ad; an absent status reads as 0.
 */
package com.vivo.adcore.model;

import org.json.JSONObject;

public class DeepLinkInfo {
    private final String url;
    /** 1 when the link is active. */
    private final int status;

    public DeepLinkInfo(JSONObject json) {
        url = json.optString("url");
        status = json.optInt("status");
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }
}
