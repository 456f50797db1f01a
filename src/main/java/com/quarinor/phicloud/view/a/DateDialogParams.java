/*
 * Plain holder for the settings that DateChooserDialog.newInstance copies into its arguments:
 * range bounds, title, default and current dates, and an id. String fields start empty and id
 * starts at -1, so an unset field reaches the dialog as "" and is treated as absent.
 */
package com.quarinor.phicloud.view.a;

/**
 * date dialog params
 */
public class DateDialogParams {

    /**
     * Dates are expected as yyyy-MM-dd, the only format the dialog parses.
     */
    private String startDate = "";
    private String endDate = "";
    private String title = "";
    private String defaultValue = "";
    private String currentValue = "";
    private int id = -1;

    public String getTitle() {
        return title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public int getId() {
        return id;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
