/*
 * Holds the icon URL of an ad's materialInfo object, "" when the key is absent.
 */
package com.vivo.adcore.model;

import org.json.JSONObject;

public class MaterialInfo {
    private final String iconUrl;

    public MaterialInfo(JSONObject json) {
        iconUrl = json.optString("iconUrl");
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
