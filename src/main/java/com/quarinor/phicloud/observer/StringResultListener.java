/*
 * Callback interface that passes one String value to its implementer.
 */
package com.quarinor.phicloud.observer;

public interface StringResultListener {
    void onStringResult(String text);
}
