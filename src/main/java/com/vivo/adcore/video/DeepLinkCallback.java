/*
 * JumpUtils.launchDeepLink calls exactly one of these, and passes the unresolved URL to onFailed.
 */
package com.vivo.adcore.video;

/** Tells whether a deep link found an app to open it. */
public interface DeepLinkCallback {
    void onSuccess();

    void onFailed(String deeplink);
}
