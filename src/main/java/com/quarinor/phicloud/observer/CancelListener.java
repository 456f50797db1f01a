/*
 * Callback interface with one no-argument method that returns nothing.
 */
package com.quarinor.phicloud.observer;

public interface CancelListener {
    void onCancel();
}
