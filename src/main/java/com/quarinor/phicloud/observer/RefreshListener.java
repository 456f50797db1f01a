/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package com.quarinor.phicloud.observer;

public interface RefreshListener {
    public void onRefresh();
}
