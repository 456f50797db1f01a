/*
 * Callback interface that receives the Android View the event came from.
 */
package com.quarinor.phicloud.observer;

import android.view.View;

public interface FileOperationListener {

    public void onViewOriginalImageClick(View view);
}
