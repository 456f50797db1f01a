/*
 * Callback interface that receives a TransferItem together with a logicRoot string.
 */
package com.quarinor.phicloud.observer;

import com.quarinor.phicloud.bean.TransferItem;

public interface ItemReadyListener {
    void onItemReady(TransferItem item,String logicRoot);
}
