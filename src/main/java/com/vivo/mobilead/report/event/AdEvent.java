/*
 * Holds event-name constants that a controller can pass to reportEvent as its event argument.
 */
package com.vivo.mobilead.report.event;

/** Names of the events reported to the ad server. */
public final class AdEvent {
    public static final String LOADED = "loaded";
    public static final String SHOW = "show";
    public static final String STARTPLAY = "startplay";
    public static final String PLAYEND = "playend";
    public static final String CLICK = "click";
}
