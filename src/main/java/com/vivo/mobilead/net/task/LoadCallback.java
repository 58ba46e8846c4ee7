/*
 * IconFetchTask calls exactly one of these per fetch, on the thread running the task.
 */
package com.vivo.mobilead.net.task;

import com.vivo.adcore.model.AdError;

public interface LoadCallback {
    void onSuccess();

    void onFailed(AdError error);
}
