/*
 * Parses one entry of the server's ads array into immutable fields. Each nested part is built only
 * when the answer has an object under its key. The opt calls turn missing strings into "" and
 * missing numbers or flags into 0 or false. Only the nested parts can therefore be null, and
 * callers must check them.
 */
package com.vivo.adcore.model;

import org.json.JSONObject;

/** One ad of the server's answer. */
public class AdItem {
    private final String adId, iconUrl, adMarkUrl, adMarkText, adTag, endPageUrl;
    private final int adStyle;
    private final boolean webAd;
    private final AdTextInfo adTextInfo;
    private final AppInfo appInfo;
    private final MaterialInfo materialInfo;
    private final PlaySettings playSettings;
    private final DeepLinkInfo deepLink, rpkDeepLink;

    /**
     * Nothing here throws on an absent key, so loadAd fails only when the array or an entry is not
     * an object, never on a single field.
     */
    public AdItem(JSONObject json) {
        adId = json.optString("adId");
        adStyle = json.optInt("adStyle");
        iconUrl = json.optString("iconUrl");
        adMarkUrl = json.optString("adMarkUrl");
        adMarkText = json.optString("adMarkText");
        adTag = json.optString("adTag");
        endPageUrl = json.optString("endPageUrl");
        webAd = json.optBoolean("webAd");
        JSONObject o = json.optJSONObject("adTextInfo");
        // The same null-or-parse step repeats for every nested object; deepLink and rpkDeepLink
        // share DeepLinkInfo but read separate keys.
        adTextInfo = o == null ? null : new AdTextInfo(o);
        o = json.optJSONObject("appInfo");
        appInfo = o == null ? null : new AppInfo(o);
        o = json.optJSONObject("materialInfo");
        materialInfo = o == null ? null : new MaterialInfo(o);
        o = json.optJSONObject("playSettings");
        playSettings = o == null ? null : new PlaySettings(o);
        o = json.optJSONObject("deepLink");
        deepLink = o == null ? null : new DeepLinkInfo(o);
        o = json.optJSONObject("rpkDeepLink");
        rpkDeepLink = o == null ? null : new DeepLinkInfo(o);
    }

    public String getAdId() {
        return adId;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAdMarkUrl() {
        return adMarkUrl;
    }

    public String getAdMarkText() {
        return adMarkText;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getEndPageUrl() {
        return endPageUrl;
    }

    public boolean isWebAd() {
        return webAd;
    }

    /**
     * An ad counts as an app ad exactly when its answer carried an appInfo object.
     */
    public boolean isAppAd() {
        return appInfo != null;
    }

    public AdTextInfo getAdTextInfo() {
        return adTextInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public MaterialInfo getMaterialInfo() {
        return materialInfo;
    }

    public PlaySettings getPlaySettings() {
        return playSettings;
    }

    public DeepLinkInfo getDeepLink() {
        return deepLink;
    }

    public DeepLinkInfo getRpkDeepLink() {
        return rpkDeepLink;
    }

    @Override
    public String toString() {
        return "AdItem " + adId + " style " + adStyle;
    }
}
