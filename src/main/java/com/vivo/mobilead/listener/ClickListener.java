/*
 * VideoPlayerView.showPopup routes the popup's taps here as raw down and up points.
 */
package com.vivo.mobilead.listener;

/** Taps on a popup: its action button, or anywhere else on it. */
public interface ClickListener {
    void onActionClick(int downX, int downY, int upX, int upY);

    void onViewClick(int downX, int downY, int upX, int upY);
}
