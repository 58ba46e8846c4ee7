/*
 * Holds a failure's code and message. BaseAdController and IconFetchTask create these, and
 * reportLoadFailed sends both fields to the server.
 */
package com.vivo.adcore.model;

public class AdError {
    /** The server could not be reached, or it refused the request. */
    public static final int NETWORK = 1;
    /** The server's answer could not be read. */
    public static final int BAD_ANSWER = 2;

    private final int code;
    private final String errorMsg;

    public AdError(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        // A NETWORK error, for example, reads "AdError 1: " followed by its message.
        return "AdError " + code + ": " + errorMsg;
    }
}
