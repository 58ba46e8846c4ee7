/*
 * Passes the host Activity to code that places a loaded video ad.
 */
package com.vivo.adcore.video;

import android.app.Activity;

public interface ActivityAttachCallback {

    void onActivityAttached(Activity activity);
}
