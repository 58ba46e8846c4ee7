/*
 * Holds boolean flags by key in one process-wide concurrent map; putBoolean replaces any earlier
 * value stored under the same key.
 */
package com.vivo.mobilead.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's status store. */
public class StatusManager {
    private static final StatusManager INSTANCE = new StatusManager();
    private final Map<String, Boolean> status = new ConcurrentHashMap<>();

    public static StatusManager getInstance() {
        return INSTANCE;
    }

    public void putBoolean(String key, boolean value) {
        status.put(key, value);
    }
}
