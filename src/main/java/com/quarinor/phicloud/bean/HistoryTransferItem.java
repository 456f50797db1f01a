/*
 * Pairs a date string with one TransferItem; both start null and are set only through the setters.
 */
package com.quarinor.phicloud.bean;

public class HistoryTransferItem {
    private String date;
    private TransferItem item;

    public String getDate() {
        return date;
    }

    public TransferItem getItem() {
        return item;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItem(TransferItem item) {
        this.item = item;
    }
}
