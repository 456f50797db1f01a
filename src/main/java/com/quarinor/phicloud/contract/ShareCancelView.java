package com.quarinor.phicloud.contract;

/**
 * Hears how cancelling a share ended.
 */
public interface ShareCancelView {

    void onCancelShareSuccess();

    void onLoadFailed(String message);
}
