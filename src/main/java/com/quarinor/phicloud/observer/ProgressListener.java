/*
 * Callback interface that reports an arbitrary object with current and total int counts.
 */
package com.quarinor.phicloud.observer;

public interface ProgressListener {
    void onProgress(Object obj, int current, int total);
}
