/*
 * Callback interface that passes one int value, named errorCode, to its implementer.
 */
package com.quarinor.phicloud.observer;

public interface IntResultListener {
    void onIntResult(int errorCode);
}
