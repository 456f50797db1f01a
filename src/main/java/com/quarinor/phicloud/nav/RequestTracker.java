package com.quarinor.phicloud.nav;

import com.quarinor.phicloud.observer.Controllable;
import com.quarinor.phicloud.observer.TransferBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the transfers started while a loading dialog shows, so closing the dialog can stop them.
 */
public class RequestTracker {

    private final List<TransferBase> transfers = new ArrayList<>();

    public synchronized void track(TransferBase transfer) {
        if (!transfers.contains(transfer)) {
            transfers.add(transfer);
        }
    }

    /**
     * Stops every tracked transfer that can be stopped and forgets them all.
     */
    public synchronized void cancelAll() {
        for (TransferBase transfer : transfers) {
            if (transfer instanceof Controllable) {
                ((Controllable) transfer).stop();
            }
        }
        transfers.clear();
    }
}
