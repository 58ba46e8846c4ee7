/*
 * Holds the integer play options from an ad's playSettings object: click mode, autoplay type, and
 * how the info bar and end page handle sound and closing. Each absent key reads as 0. Nothing here
 * interprets the values, so each one means whatever its reader makes of it.
 */
package com.vivo.adcore.model;

import org.json.JSONObject;

public class PlaySettings {
    private final int clickMode, autoPlayType, infoBarMode, infoBarSound, infoBarClose, endPageSound, endPageClose;

    public PlaySettings(JSONObject json) {
        clickMode = json.optInt("clickMode");
        autoPlayType = json.optInt("autoPlayType");
        infoBarMode = json.optInt("infoBarMode");
        infoBarSound = json.optInt("infoBarSound");
        infoBarClose = json.optInt("infoBarClose");
        endPageSound = json.optInt("endPageSound");
        endPageClose = json.optInt("endPageClose");
    }

    public int getClickMode() {
        return clickMode;
    }

    public int getAutoPlayType() {
        return autoPlayType;
    }

    public int getInfoBarMode() {
        return infoBarMode;
    }

    public int getInfoBarSound() {
        return infoBarSound;
    }

    public int getInfoBarClose() {
        return infoBarClose;
    }

    public int getEndPageSound() {
        return endPageSound;
    }

    public int getEndPageClose() {
        return endPageClose;
    }
}
