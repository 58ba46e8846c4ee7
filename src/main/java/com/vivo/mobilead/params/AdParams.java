/*
 * Carries the position id that loadAd encodes into each request and prepareAd puts into sourceTag.
 */
package com.vivo.mobilead.params;

/** What the app gives for a request: the ad position it was issued. */
public class AdParams {
    private final String positionId;

    public AdParams(String positionId) {
        this.positionId = positionId;
    }

    public String getPositionId() {
        return positionId;
    }
}
